/*
 * Supplies English message texts that serve both as the messages themselves and as lookup keys
 * into a table of Japanese translations. format and formatError hand the shared INSTANCE to
 * MessageFormatter, which can ask it through resolve for the text in a given language. resolve
 * returns a translation only when the language name equals MessageFormatter.JAPANESE and a
 * translation is found; in every other case it returns the English key unchanged. Texts with {0}
 * or {1} carry placeholders, and the translations keep them in the same form.
 */
package WelveVex;

import java.util.Hashtable;

public class ErrorMessages implements MessageSource {
  // Singleton instance.
  public static ErrorMessages INSTANCE = new ErrorMessages();

  // Error keys.
  public final static String NO_SELECT_STATEMENT          = "SELECT statement was not specified.";
  /**
   * Because the text is the key, two constants with identical text would share one translation
   * entry.
   */
  public final static String NO_ITEMS_FOUND               = "No items found.";
  public final static String ATTRIBUTE_COUNT_MISMATCH     = "You must input an equal number of AttributeDefinitions_AttributeName and AttributeDefinitions_AttributeType.";
  public final static String GSI_INPUT_COUNT_MISMATCH     = "An equal number of inputs for each of the GlobalSecondaryIndexes must be specified.";
  public final static String PRIMARY_KEY_COUNT_INVALID    = "At least one primary key must be specified and no more than two can be specified. If more keys are needed, insert them as GlobalSecondaryIndexes or LocalSecondaryIndexes.";
  public final static String PRIMARY_KEY_TYPE_MISMATCH    = "An equal number of primary attribute names and key types must be specified.";
  public final static String LSI_INPUT_COUNT_MISMATCH     = "An equal number of inputs for each of the LocalSecondaryIndexes must be specified.";
  /**
   * The {0} placeholder also appears in the Japanese entry, so the same parameters fit either
   * text.
   */
  public final static String INVALID_VALUE_TYPE           = "The input value type of {0} is invalid. Only the value types of B, BS, S, SS, N, and NS are available.";
  public final static String ATTRIBUTE_VALUE_REQUIRED     = "At least one attribute must be specified. A value and value type must be specified for each input attribute.";
  public final static String EXCLUSIVE_START_KEY_INVALID  = "A value and value type must be specified for each input ExclusiveStartKey.";
  public final static String PROVISIONED_THROUGHPUT_REQUIRED = "Both ReadCapacityUnits and WriteCapacityUnits must be specified in order to update Provisioned Throughput for the table.";
  public final static String GAE_UNSUPPORTED = "This operation is not supported for the GAE platform.";
  public final static String INVALID_SORT_OPTION = "Invalid sort option";
  public final static String SORT_NOT_INVERTIBLE = "Sort option cannot be inverted";
  public final static String PARAM_COUNT_MISMATCH = "The number of input parameter names (param_name) must match the number of parameter values (param_value)";
  public final static String TEMP_TABLE_NAME_UNKNOWN = "Unable to determine the name of the temporary table used to perform the batch operation.";
  public final static String ACCESS_KEY_REQUIRED = "An Access Key must be specified.";
  public final static String SECRET_KEY_REQUIRED = "A Secret Key must be specified.";
  /**
   * This key and each key from EC2_CREDENTIALS_UNAVAILABLE through PRINCIPAL_ARN_REQUIRED have no
   * entry in the constructor, so resolve returns their English text even for Japanese; eight keys
   * in all.
   */
  public final static String BUCKET_NOT_FOUND = "Host not found. Please check the bucket name.";
  public final static String INVALID_JSON_COLUMN = "Invalid JSON input for the column {0}. Input the array in JSON format with no child elements.";
  public final static String MULTIPLE_VALUES_RETURNED = "Multiple values returned for a single-value column.";
  public final static String OR_UNSUPPORTED = "OR is not available: DynamoDB supports combining conditions with only the AND operator.";
  public final static String UPDATE_CONDITION_INVALID = "The conditions for an update must use the = or IS operator. More advanced conditions are not supported by DynamoDB.";
  public final static String ARRAY_FILTER_INVALID = "An array column must be filtered by the CONTAINS or BETWEEN keyword.";
  public final static String NO_TABLES_FOUND = "No tables found. Please check your connection settings.";
  /**
   * Two placeholders, filled in order as {0} then {1}.
   */
  public final static String UNKNOWN_REGION = "Unknown region [{0}], please select one of the following: [{1}].";
  public final static String EC2_CREDENTIALS_UNAVAILABLE = "Unable to get Amazon EC2 credentials. Please make sure a Role is configured.";
  public final static String ROLE_CREDENTIALS_UNAVAILABLE = "Unable to retrieve temporary credentials with Role: [{0}].";
  public final static String SAML_RESPONSE_UNAVAILABLE = "Unable to retrieve the SAML response from the {0} identity provider.";
  public final static String COGNITO_CREDENTIALS_UNAVAILABLE = "Unable to retrieve the temporary AWS credentials from AWS Cognito.";
  public final static String TEMP_CREDENTIALS_EXPIRED = "Temporary credentials have expired. Please enter a new MFA token.";
  public final static String ROLE_ARN_REQUIRED = "Please enter RoleArn in order to complete the SSO login.";
  public final static String PRINCIPAL_ARN_REQUIRED = "Please enter PrincipalArn in order to complete the SSO login.";

  /**
   * A Hashtable, so get with a null key throws NullPointerException; resolve therefore needs a
   * non-null value when the language is Japanese.
   */
  private Hashtable<String, String> translations = new Hashtable();
  /**
   * Fills the table once per instance, keyed by the constants, so changing the English text of a
   * constant keeps it paired with its translation.
   */
  protected ErrorMessages() {
    translations.put(NO_SELECT_STATEMENT, "SELECTステートメントが指定されていません。");
    translations.put(NO_ITEMS_FOUND, "項目が見つかりませんでした。");
    translations.put(ATTRIBUTE_COUNT_MISMATCH, "attributedefinitions_attributenameとattributedefinitions_attributetypeの同数を入力する必要があります。");
    translations.put(GSI_INPUT_COUNT_MISMATCH, "各GlobalSecondaryIndexesに対して同数の入力を指定する必要があります。");
    translations.put(PRIMARY_KEY_COUNT_INVALID, "1個以上のプライマリキーを指定する必要がありますが、2個以上のプライマリキーを指定できません。2個以上のキーが必要な場合は、GlobalSecondaryIndexesまたはLocalSecondaryIndexesとしてご入力ください。");
    translations.put(PRIMARY_KEY_TYPE_MISMATCH, "プライマリ属性名とキー型の同数を指定する必要があります。");
    translations.put(LSI_INPUT_COUNT_MISMATCH, "各LocalSecondaryIndexesに対して同数の入力を指定する必要があります。");
    translations.put(INVALID_VALUE_TYPE, "入力した{0}の値型は無効です。B、BS、S、SS、N、NSの値型だけが利用可能です。");
    translations.put(ATTRIBUTE_VALUE_REQUIRED, "1つ以上の属性を指定する必要があります。入力した各属性に対する値と値型を指定する必要があります。");
    translations.put(EXCLUSIVE_START_KEY_INVALID, "入力した各exclusivestartkeyに対する値と値型を指定する必要があります。");
    translations.put(PROVISIONED_THROUGHPUT_REQUIRED, "テーブル用のProvisioned Throughputを更新するには、ReadCapacityUnitsとWriteCapacityUnitsの両方を指定する必要があります。");
    translations.put(GAE_UNSUPPORTED, "この動作はGAEプラットフォームでサポートされていません。");
    translations.put(INVALID_SORT_OPTION, "無効なソートオプション。");
    translations.put(SORT_NOT_INVERTIBLE, "ソートオプションを反転できません。");
    translations.put(PARAM_COUNT_MISMATCH, "パラメーター名（param_name）のエントリ数はパラメーター値（param_value）のエントリ数と同じでなければなりません。");
    translations.put(TEMP_TABLE_NAME_UNKNOWN, "バッチ操作の実行に使用する一時テーブルの名前を特定できません。");
    translations.put(ACCESS_KEY_REQUIRED, "アクセスキーを指定する必要があります。");
    translations.put(SECRET_KEY_REQUIRED, "シークレットキーを指定する必要があります。");
    translations.put(INVALID_JSON_COLUMN, "列{0}のJSON入力が無効です。子要素を持たないJSON形式の配列を入力してください。");
    translations.put(MULTIPLE_VALUES_RETURNED, "単一値の列に対して複数の値が返されました。");
    translations.put(OR_UNSUPPORTED, "OR演算子は使用できません。DynamoDBは、AND演算子を使用した条件の組み合わせだけをサポートします。");
    translations.put(ARRAY_FILTER_INVALID, "配列列は、CONTAINSまたはBETWEENキーワードによってフィルター処理する必要があります。");
    translations.put(NO_TABLES_FOUND, "テーブルがありません。接続設定を確認してください。");
    translations.put(UPDATE_CONDITION_INVALID, "更新の条件には、=またはIS演算子を使用する必要があります。DynamoDBは、これより高度な条件をサポートしていません。");
    // This entry holds the English text itself, so Japanese output for this key is the same as the
    // English.
    translations.put(UNKNOWN_REGION, "Unknown region [{0}], please select one of the following: [{1}].");
  }

  @Override
  public String resolve(String name, String value) {
    String result = value;
    // Calling equals on name means a null name throws NullPointerException; any other language
    // name returns value untouched.
    if (name.equals(MessageFormatter.JAPANESE)) {
      String localized = this.translations.get(value);
      // A translation replaces the key only if Utils.isNullOrEmpty does not flag it; with no
      // entry, Hashtable.get yields null, as it does for BUCKET_NOT_FOUND.
      if (!Utils.isNullOrEmpty(localized)) {
        result = localized;
      }
    }
    return result;
  }

  /**
   * Static shortcut that hands INSTANCE to MessageFormatter as the message source, together with
   * the key and parameters.
   */
  public static String format(String message, Object... parameters) {
    return MessageFormatter.format(INSTANCE, message, parameters);
  }

  /**
   * Builds and returns the exception rather than throwing it, so callers write throw
   * formatError(...).
   */
  public static DatabaseException formatError(String category, String message, Object... parameters) {
    return MessageFormatter.createError(INSTANCE, category, message, parameters);
  }
}
