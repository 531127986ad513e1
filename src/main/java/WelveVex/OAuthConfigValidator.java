/*
 * Validates an OAuth configuration record, fills in defaults for empty settings and then binds the
 * settings to the record. The checks run in a fixed order and throw EngineException2 at the first
 * failure, so only one problem is reported per call. Defaults are applied only after every check
 * passes.
 */
package WelveVex;

public class OAuthConfigValidator implements Visitable2 {
    /**
     * The description is always an empty string.
     */
    @Override
    public String describe() {return "";}

    @Override
    public void accept(RecordStore config) throws DatabaseException
    {
        // authorize_url and client_id are the only mandatory keys, and a missing or empty value
        // for either fails at once.
        if (StringUtil2.isEmpty(config.readString("authorize_url")))
            throw new EngineException2("authorize_url is required");
    
        if (StringUtil2.isEmpty(config.readString("client_id")))
            throw new EngineException2("client_id is required");
            
        // Each optional key below follows the same rule. An empty value is allowed, but a
        // non-empty value must match one entry of its fixed list as judged by
        // StringUtil2.sameText, or the call throws.
        if (!StringUtil2.isEmpty(config.readString("version")) &&
            !StringUtil2.sameText(config.readString("version"), "1.0") &&
                    !StringUtil2.sameText(config.readString("version"), "2.0"))
            throw new EngineException2("version should be set " +
                    "to one of these values: 1.0,2.0"); 
                
        if (!StringUtil2.isEmpty(config.readString("sign_method")) &&
            !StringUtil2.sameText(config.readString("sign_method"), "HMAC-SHA1") &&
                    !StringUtil2.sameText(config.readString("sign_method"), "RSA-SHA1") &&
                            !StringUtil2.sameText(config.readString("sign_method"), "PLAINTEXT"))
            throw new EngineException2("sign_method should be set " +
                    "to one of these values: HMAC-SHA1,RSA-SHA1,PLAINTEXT"); 
        
        if (!StringUtil2.isEmpty(config.readString("grant_type")) &&
            !StringUtil2.sameText(config.readString("grant_type"), "Code") &&
                    !StringUtil2.sameText(config.readString("grant_type"), "Implicit"))
            throw new EngineException2("grant_type should be set " +
                    "to one of these values: Code,Implicit"); 
            
        // proxy_auto is limited to the two texts TRUE and FALSE, not to any general boolean
        // spelling.
        if (!StringUtil2.isEmpty(config.readString("proxy_auto")) &&
            !StringUtil2.sameText(config.readString("proxy_auto"), "TRUE") &&
                    !StringUtil2.sameText(config.readString("proxy_auto"), "FALSE"))
            throw new EngineException2("proxy_auto should be set " +
                    "to one of these values: TRUE,FALSE"); 
        
        if (!StringUtil2.isEmpty(config.readString("proxy_authscheme")) &&
            !StringUtil2.sameText(config.readString("proxy_authscheme"), "BASIC") &&
                !StringUtil2.sameText(config.readString("proxy_authscheme"), "DIGEST") &&
            !StringUtil2.sameText(config.readString("proxy_authscheme"), "PROPRIETARY") &&
                    !StringUtil2.sameText(config.readString("proxy_authscheme"), "NONE") &&
                            !StringUtil2.sameText(config.readString("proxy_authscheme"), "NTLM") &&
                                    !StringUtil2.sameText(config.readString("proxy_authscheme"), "NEGOTIATE"))
            throw new EngineException2("proxy_authscheme should be set " +
                    "to one of these values: BASIC,DIGEST,PROPRIETARY,NONE,NTLM,NEGOTIATE"); 
            
        if (!StringUtil2.isEmpty(config.readString("proxy_ssltype")) &&
            !StringUtil2.sameText(config.readString("proxy_ssltype"), "AUTO") &&
                !StringUtil2.sameText(config.readString("proxy_ssltype"), "ALWAYS") &&
            !StringUtil2.sameText(config.readString("proxy_ssltype"), "NEVER") &&
                    !StringUtil2.sameText(config.readString("proxy_ssltype"), "TUNNEL"))
            throw new EngineException2("proxy_ssltype should be set to one of these values: " +
                        "AUTO, ALWAYS, NEVER, TUNNEL"); 
            
        // firewall_type is the last check, so reaching the next step means every listed key
        // passed.
        if (!StringUtil2.isEmpty(config.readString("firewall_type")) &&
            !StringUtil2.sameText(config.readString("firewall_type"), "NONE") &&
            !StringUtil2.sameText(config.readString("firewall_type"), "TUNNEL") &&
            !StringUtil2.sameText(config.readString("firewall_type"), "SOCKS4") &&
            !StringUtil2.sameText(config.readString("firewall_type"), "SOCKS5"))
            throw new EngineException2("firewall_type should be set " +	
                    "to one of these values: NONE,TUNNEL,SOCKS4,SOCKS5"); 
        
        // The defaults are set on the OAuthSettings2 object built from the record, not written to
        // the record one key at a time.
        OAuthSettings2 cfg = OAuthSettings2.fromContext(config);

        // fill in defaults for settings that were left empty
        if (StringUtil2.isEmpty(cfg.getVersion()))
            cfg.setVersion("1.0");
        // An empty callback URL gets a local loopback address.
        if (StringUtil2.isEmpty(cfg.getCallbackUrl()))
            cfg.setCallbackUrl("http://127.0.0.1/");
        // The grant type default is written as CODE, while the check above lists Code and
        // Implicit.
        if (StringUtil2.isEmpty(cfg.getGrantType()))
            cfg.setGrantType("CODE");
        if (StringUtil2.isEmpty(cfg.getProxyAuto()))
            cfg.setProxyAuto("FALSE");
        if (StringUtil2.isEmpty(cfg.getProxyAuthScheme()))
            cfg.setProxyAuthScheme("BASIC");
        // proxy_ssltype and firewall_type fall back to AUTO and NONE, both values from their
        // lists.
        if (StringUtil2.isEmpty(cfg.getProxySslType()))
            cfg.setProxySslType("AUTO");
        if (StringUtil2.isEmpty(cfg.getFirewallType()))
            cfg.setFirewallType("NONE");
        
        // The completed settings and the original record go to ConfigBinder.bind with false as the
        // third argument.
        ConfigBinder.bind(cfg, config, false);
    }
}
