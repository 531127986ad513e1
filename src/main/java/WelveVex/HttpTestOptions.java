/*
 * Turns a test file path and a comma-separated option string into a set of public flags and skip
 * values, and turns those flags back into a comma-separated string. parse reads the test file,
 * when it exists, only to choose the line separator, then sets one flag or skip value for each
 * recognised option. toString writes the set flags in a fixed order, followed by the line
 * separator, the test file and the skip values, with appendSeparator placing the commas.
 */
package WelveVex;

import java.io.File;

public class HttpTestOptions {
  /**
   * Each flag starts false and is set true by parse only when its option name appears; nothing
   * here clears one again.
   */
  public boolean checkStatusCode;
  public boolean checkResponseHeaders;
  public boolean checkRequestHeaders;
  public boolean checkResponseLines;
  public boolean checkRequestLines;
  public boolean validateUrl;
  public boolean validateHttpMethod;
  public boolean caseInsensitive;
  public boolean ignoreOrder;
  public boolean validateRequestHeaders;
  public boolean encodeRequest;
  public boolean encodeResponse;
  public boolean resetConnection;
  public boolean interrupted;

  /**
   * Each holds the text after the option's '=' sign; since options are split on commas, a value
   * here never contains one, and a later duplicate option replaces an earlier value.
   */
  public String skipHeaders;
  public String skipUrlParameters;
  public String skipRequestElements;
  public String lineSeparator;
  public Boolean nullableFlagA = null;
  public Boolean nullableFlagB = null;
  public String testFile;

  public String sourceText;
  public String sourceName;

  public String description;
  public ByteStore testContext = new ByteStore();



  /**
   * Never returns null; an absent test file is not an error, it only leaves the line separator at
   * its default.
   */
  public static HttpTestOptions parse(final String testFile, final String options)
    throws DatabaseException {
    HttpTestOptions testOptions = null;
    String test = null;
    testOptions = new HttpTestOptions();
    boolean exists = new File(testFile).exists();
    if(exists) {
      test = StringUtil2.readFileText(testFile, "utf-8");
    }

    //determine the line separator
    testOptions.lineSeparator = "\r\n";
    // The exists check keeps test from being used while still null; a file holding both \r\n and
    // \n, or neither, keeps \r\n.
    if((exists) && !test.contains("\r\n") && test.contains("\n")) {
      testOptions.lineSeparator = "\n";
    }

    testOptions.testFile = testFile;

    //check if no option listed, we default with RequestLines and ResponseLines
    if(StringUtil2.isNullOrEmpty(options)) {
      testOptions.checkRequestLines = true;
      testOptions.checkResponseLines = true;
      return testOptions;
    }

    String[] opts = StringUtil2.split(options, ",");
    // Names are compared ignoring case, the first matching branch wins, and any unrecognised entry
    // is dropped without error.
    for(String opt : opts) {
      if(StringUtil2.equalsIgnoreCase(opt, "StatusCode")) {
        testOptions.checkStatusCode = true;
      } else if(StringUtil2.equalsIgnoreCase(opt, "RequestHeaders")) {
        testOptions.checkRequestHeaders = true;
      } else if(StringUtil2.equalsIgnoreCase(opt, "ResponseHeaders")) {
        testOptions.checkResponseHeaders = true;
      } else if(StringUtil2.equalsIgnoreCase(opt, "RequestLines")) {
        testOptions.checkRequestLines = true;
      } else if(StringUtil2.equalsIgnoreCase(opt, "ResponseLines")) {
        testOptions.checkResponseLines = true;
      } else if(StringUtil2.equalsIgnoreCase(opt, "ValidateUrl")) {
        testOptions.validateUrl = true;
      } else if(StringUtil2.equalsIgnoreCase(opt, "ValidateHttpMethod")) {
        testOptions.validateHttpMethod = true;
      } else if(StringUtil2.equalsIgnoreCase(opt, "ValidateRequestHeaders")) {
        testOptions.validateRequestHeaders = true;
      } else if(StringUtil2.equalsIgnoreCase(opt, "IgnoreOrder")) {
        testOptions.ignoreOrder = true;
      } else if(StringUtil2.equalsIgnoreCase(opt, "CaseInsensitive")) {
        testOptions.caseInsensitive = true;
      } else if(StringUtil2.equalsIgnoreCase(opt, "EncodeRequest")) {
        testOptions.encodeRequest = true;
      } else if(StringUtil2.equalsIgnoreCase(opt, "EncodeResponse")) {
        testOptions.encodeResponse = true;
      } else if(StringUtil2.equalsIgnoreCase(opt, "RessetConnection")) {
        testOptions.resetConnection = true;
      } else if(StringUtil2.equalsIgnoreCase(opt, "Interrupted")) {
        testOptions.interrupted = true;
      } else if(StringUtil2.startsWithIgnoreCase(opt, "SkipURLParameters=", true)) {
        // 18 is the length of "SkipURLParameters=", so "SkipURLParameters=a;b" yields "a;b"; the
        // 20 and 12 below are the lengths of their own prefixes.
        testOptions.skipUrlParameters = opt.substring(18);
      } else if(StringUtil2.startsWithIgnoreCase(opt, "SkipRequestElements=", true)) {
        testOptions.skipRequestElements = opt.substring(20);
      } else if(StringUtil2.startsWithIgnoreCase(opt, "SkipHeaders=", true)) {
        testOptions.skipHeaders = opt.substring(12);
      }
    }

    return testOptions;
  }

  @Override
  public String toString() {
    // Entries follow the field order below, not the order given to parse; for example options
    // "ResponseLines,StatusCode" for file t.txt yield "StatusCode,ResponseLines,LineSeparator=",
    // then the separator characters, then ",HttpTestFile=t.txt".
    StringBuilder builder = new StringBuilder();

    if(this.checkStatusCode) {
      builder.append("StatusCode");
    }

    if(this.checkRequestHeaders) {
      appendSeparator(builder);
      builder.append("RequestHeaders");
    }

    if(this.checkResponseHeaders) {
      appendSeparator(builder);
      builder.append("ResponseHeaders");
    }

    if(this.checkRequestLines) {
      appendSeparator(builder);
      builder.append("RequestLines");
    }

    if(this.checkResponseLines) {
      appendSeparator(builder);
      builder.append("ResponseLines");
    }

    if(this.validateUrl) {
      appendSeparator(builder);
      builder.append("ValidateUrl");
    }

    if(this.validateHttpMethod) {
      appendSeparator(builder);
      builder.append("ValidateHttpMethod");
    }

    if(this.ignoreOrder) {
      appendSeparator(builder);
      builder.append("IgnoreOrder");
    }

    if(this.validateRequestHeaders) {
      appendSeparator(builder);
      builder.append("ValidateRequestHeaders");
    }

    if(this.caseInsensitive) {
      appendSeparator(builder);
      builder.append("CaseSensitive");
    }

    if(this.encodeRequest) {
      appendSeparator(builder);
      builder.append("EncodeRequest");
    }

    if(this.encodeResponse) {
      appendSeparator(builder);
      builder.append("EncodeResponse");
    }

    if(this.resetConnection) {
      appendSeparator(builder);
      builder.append("RessetConnection");
    }

    if(this.interrupted) {
      appendSeparator(builder);
      builder.append("Interrupted");
    }

    // After parse the line separator is never empty, so this entry always appears for a parsed
    // object.
    if(!StringUtil2.isNullOrEmpty(this.lineSeparator)) {
      appendSeparator(builder);
      builder.append("LineSeparator=").append(this.lineSeparator);
    }

    if(!StringUtil2.isNullOrEmpty(this.testFile)) {
      appendSeparator(builder);
      builder.append("HttpTestFile=").append(this.testFile);
    }

    if(!StringUtil2.isNullOrEmpty(this.skipUrlParameters)) {
      appendSeparator(builder);
      builder.append("SkipURLParameters=").append(this.skipUrlParameters);
    }

    if(!StringUtil2.isNullOrEmpty(this.skipRequestElements)) {
      appendSeparator(builder);
      builder.append("SkipRequestElements=").append(this.skipRequestElements);
    }

    return builder.toString();
  }




  /**
   * Adds a comma only when something is already written, so the first entry gets none and an empty
   * result stays empty.
   */
  private void appendSeparator(StringBuilder builder) {
    if(builder.length() > 0) {
      builder.append(",");
    }

  }   // END OF METHOD: appendSeparator
}   // END OF CLASS: HttpTestOptions
