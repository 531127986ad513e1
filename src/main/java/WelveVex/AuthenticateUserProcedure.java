/*
 * Logs a user into the servlet container. accept takes the HTTP request from the store's
 * "http.service" entry and calls login with the username and password inputs. describe returns
 * metadata that declares both inputs as required.
 */
package WelveVex;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthenticateUserProcedure implements Visitable2 {

  @Override
  public String describe() {
    return "<rsb:info desc='This authenticates a given user in the request.'><ns prefix='rsb' name='http://www.rssbus.com/ns?RsbOps/v2/'/><input name='username' desc='The user name to authenticate.' required='true' /><input name='password' desc='The user password to authenticate.' required='true' /></rsb:info>";
  }

  @Override
  public void accept(RecordStore store) throws DatabaseException {
    try {
      HttpServletRequest httpServletRequest = (HttpServletRequest)((TypedValue2)store.getObject("http.service")).getValue();
      HttpServletResponse httpServletResponse = (HttpServletResponse)((TypedValue2)store.getObject("http.service")).getName();
      httpServletRequest.login(store.readString("username"), store.readString("password"));
    } catch (Exception exception) {
      // Any failure is rethrown as a DatabaseException tagged rsbAuthenticateUser with the
      // original message. This covers a rejected login and a missing or wrongly typed service
      // entry.
      throw new DatabaseException("rsbAuthenticateUser", exception.getMessage());
    } 
  }
}
