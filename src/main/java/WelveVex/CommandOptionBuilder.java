package WelveVex;

/**
 * <code>CommandOptionBuilder</code> is a builder of {@link ParamDescriptor ParamDescriptor}.
 
 * <p><b>Builder Pattern</b></p>
 * <p>{@link #createOption(String)} and {@link #create()} 
 * are the methods that construct <code>ParamDescriptor</code>.
 * </p>
 * <p><code>CommandOptionBuilder</code> keeps track of the values that were passed 
 * in to it by the methods, such as {@link #withArgName(String)} that modify 
 * the values of the argument name, etc. Each call to {@link #create()} or
 * {@link #createOption(String)} resets the builder state automatically.</p>
 * <p>Error handling is done by throwing an {@link DatabaseException 
 *  DatabaseException}.</p>
 */
public class CommandOptionBuilder {
	
    /** long option name */
    private String longOpt;

    /** name of the argument for this option */
    private String argName;    

    /** Specifies whether this argument is required */
    private boolean required;

    /** the number of arguments */
    private int numArgs = -1;

    /** Specifies whether this option has an optional argument * */
    private boolean optionalArg;
    
    /**
     * The next name with which an {@link ParamDescriptor ParamDescriptor} object 
     * is to be created.
     */
    private String opt;
    
    /**
     * Resets the member variables to their default values.
     */
    private void reset() {
        // The argument name goes back to "arg" and the count to -1, meaning unset, and not to null
        // or 0.
        longOpt     = null;
        argName     = "arg";
        opt         = null;
        required    = false;
        numArgs     = -1;
        optionalArg = false;
    }
    
    /**
     * Record the given option name.
     * @param opt the given option name
     * @return this instance of <code>CommandOptionBuilder</code>
     */
    public CommandOptionBuilder withOpt(String opt)
    {
    	this.opt = opt;
    	return this;
    }

    /**
     * Indicates that the <code>ParamDescriptor</code> built with this 
     * builder has only one argument.
     * @return this builder, to allow method chaining
     */
    public CommandOptionBuilder hasSingleArg() {
        this.numArgs = 1;
        
        return this;
    }
    
    /**
     * Indicates that the <code>ParamDescriptor</code> built with this 
     * builder has one argument if <code>hasArg</code> is true; otherwise 
     * the argument count is left unset.
     * @return this builder, to allow method chaining
     */
    public CommandOptionBuilder hasArg(boolean hasArg) {
        // Passing false clears a count that was set earlier.
        this.numArgs = hasArg ? 1 : -1;
        
        return this;
    }

    /**
     * The next <code>ParamDescriptor</code> created will have the specified 
     * argument value name.
     * @param name the name for the argument value
     * @return this builder, to allow method chaining
     */
    public CommandOptionBuilder withArgName(String name) {
        this.argName = name;
        
        return this;
    }

    /**
     * The next <code>ParamDescriptor</code> created will be required.
     * @return this builder, to allow method chaining
     */
    public CommandOptionBuilder required() {
        this.required = true;
        
        return this;
    }
    
    /**
     * The next <code>ParamDescriptor</code> created will have one 
     * optional argument.
     * @return this builder, to allow method chaining
     */
    public CommandOptionBuilder withOptionalArg() {
        this.numArgs    = 1;
        this.optionalArg = true;
        
        return this;
    }
    
    /**
     * The next <code>ParamDescriptor</code> created will have the specified 
     * long option.
     * @param newLongOpt the long option for the next created option
     * @return this builder, to allow method chaining
     */
    public CommandOptionBuilder withLongOpt(String newLongOpt) {
        this.longOpt = newLongOpt;

        return this;
    }
    
    /**
     * Create an <code>ParamDescriptor</code> using the current settings 
     * and with the recorded opt value.
     * @return <code>ParamDescriptor</code> the option instance created
     * @throws DatabaseException is raised if the recorded opt value is <code>null</code> 
     *  or empty.
     */
    public ParamDescriptor create() throws DatabaseException  {
    	// Only opt is checked here, so an empty but non-null opt gets through to createOption,
    	// which then rejects it because longOpt is null.
    	if( opt == null)
    		throw new DatabaseException("OptionBuilder", OptionMessages.OPT_MISSING);
    	
        return createOption(null);
    }
        
    /**
     * Create an <code>ParamDescriptor</code> using the current settings and
     * the given <code>longOpt</code>.
     * @param  longOpt  the <code>longOpt</code> for the <code>ParamDescriptor</code>
     * @return the <code>ParamDescriptor</code> instance just created.
     * @throws DatabaseException if both <code>longOpt</code> and the recorded 
     *              opt value are empty.
     */
    public ParamDescriptor createOption(String longOpt) throws DatabaseException 
    {
    	ParamDescriptor result=null;

         // Fails only when both the argument and the recorded opt are null or empty.
         if (StringUtil2.isEmpty(longOpt) && StringUtil2.isEmpty(opt))
             throw new DatabaseException("OptionBuilder", OptionMessages.OPT_AND_NAME_EMPTY);

        // The reset in finally clears the builder even when construction throws, so a failed call
        // does not leak settings into the next option.
        try{
        	// create the option 
            result = new ParamDescriptor(longOpt, this.longOpt);

            // set the option properties
            result.setLongName(this.opt);
            result.setPresent(this.required);
            // The optional-argument flag is stored through setHidden.
            result.setHidden(this.optionalArg);
            result.setArgCount(this.numArgs);

            result.setValueName(this.argName);
        }finally{
        	// reset the builder properties
        	reset();
        }

        return result;
    }
}
