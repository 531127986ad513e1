/*
 * Turns a SQL type code plus an optional column size, precision and scale into a ConversionInfo
 * descriptor, with -1 meaning "not given" throughout. The constructor reads connection settings
 * into limits and defaults. With null settings it instead builds a full set of default
 * descriptors, and the static defaults instance supplies the shared results returned when a caller
 * gives no values. createDescriptor throws when a required value is missing, while
 * resolveDescriptor fills gaps from getDefaultColumnSize and the abstract getDefaultPrecision and
 * getDefaultScale. Both paths apply the same caps and reuse the same per-instance cached
 * descriptor per type when values match.
 */
package WelveVex;

public abstract class AbstractTypeDescriptorProvider {

  /**
   * Two modes: an instance backed by settings, whose descriptor fields start null and fill lazily,
   * or an instance with no settings that builds every descriptor up front. In the null branch the
   * int limits keep Java's default 0. getDefaultPrecision and getDefaultScale are called here
   * before any subclass fields are initialized, so overrides must not depend on subclass instance
   * state.
   */
  protected AbstractTypeDescriptorProvider(CDataConnection settings)
  {
    if (settings != null) {

      // getIntProperty passes -1 as the parse fallback and returns -1 if parsing throws, and -1 is
      // what the rest of the class reads as unset.
      maximumColumnSize = getIntProperty(settings, "MaximumColumnSize");
      // Zero is folded into -1, so a configured 0 disables the cap instead of capping every
      // varchar to zero.
      if (maximumColumnSize == 0) maximumColumnSize = -1;

      defaultColumnSize = getIntProperty(settings, "defaultcolumnsize");
      // Keeps the default no larger than the cap: MaximumColumnSize 100 with defaultcolumnsize
      // 4000 gives 100. An unset default of -1 is never above a real cap, so it stays -1.
      if (maximumColumnSize != -1 && maximumColumnSize < defaultColumnSize)
        defaultColumnSize = maximumColumnSize;
      defaultDecimalPrecision = getIntProperty(settings, "defaultdecimalprecision");
      defaultDecimalScale = getIntProperty(settings, "defaultdecimalscale");
      defaultTimestampScale = getIntProperty(settings, "defaulttimestampscale");
      booleanColumnSize = getIntProperty(settings, "booleancolumnsize");
      datetimeColumnSize = getIntProperty(settings, "datetimecolumnsize");
      dateColumnSize = getIntProperty(settings, "datecolumnsize");
      timeColumnSize = getIntProperty(settings, "timecolumnsize");
      // maxprecision falls back to 38 and minimumdecimalscale to 6 through the parse fallback.
      // These drive the decimal precision cap and scale reduction in both descriptor methods.
      maxPrecision = getIntProperty(settings, "maxprecision", 38);
      minimumDecimalScale = getIntProperty(settings, "minimumdecimalscale", 6);
      // The named property wins. Only when it yields -1 is the connector-level MaxKeyColumnSize
      // setting consulted, itself defaulting to -1, which getMaxKeyColumnSize later turns into
      // 255.
      if ((maxKeyColumnSize = getIntProperty(settings, "MaxKeyColumnSize")) == -1) {
        maxKeyColumnSize = settings.getInt(ConnectorProperty.MaxKeyColumnSize, -1);
      }
      defaultDecimalDisplaySize = getIntProperty(settings, "defaultdecimaldisplaysize");

      // ignoretypes is a comma-separated list. A case-insensitive match on either UUID name stops
      // the scan and makes type 66647 resolve to the fixed 12/32 descriptor.
      String types = settings.getProperty("ignoretypes");
      if (!StringUtil2.isNullOrEmpty(types))
      {
        String[] ignoredTypes = StringUtil2.split(types, ',');
        for (int i = 0; i < ignoredTypes.length; i++)
          if (StringUtil2.equalsIgnoreCase(ignoredTypes[i], "UUID") || StringUtil2.equalsIgnoreCase(ignoredTypes[i], "uniqueidentifier"))
          {
            this.ignoresUuid = true;
            break;
          }
      }
    }
    else
    {
      // Only this branch fills every descriptor up front. That is what lets an instance serve as
      // the static defaults read by the all-unset paths below.
      tinyIntDescriptor = new ConversionInfo(-6, 1, getDefaultPrecision(-6), 0);
      smallIntDescriptor = new ConversionInfo(5, 2, getDefaultPrecision(5), 0);
      integerDescriptor = new ConversionInfo(4, 4, getDefaultPrecision(4), 0);
      bigIntDescriptor = new ConversionInfo(-5, 8, getDefaultPrecision(-5), 0);
      floatDescriptor = new ConversionInfo(6, 4, getDefaultPrecision(6), 0);
      doubleDescriptor = new ConversionInfo(8, 8, getDefaultPrecision(8), 0);
      decimalDescriptor = new ConversionInfo(3, 17, getDefaultPrecision(3), getDefaultScale(3));
      booleanDescriptor = new ConversionInfo(16, 1, getDefaultPrecision(16), 0);
      timeDescriptor = new ConversionInfo(92, 5, 0, getDefaultScale(92));
      dateDescriptor = new ConversionInfo(91, 3, 0, 0);
      timestampDescriptor = new ConversionInfo(93, 8, 0, getDefaultScale(93));
      // The plain and short varchar defaults differ only in column size, 2000 versus 255. The 255
      // matches the fallback in getMaxKeyColumnSize.
      varcharDescriptor = new ConversionInfo(12, 2000, 0, 0);
      shortVarcharDescriptor = new ConversionInfo(12, 255, 0, 0);
      binaryDescriptor = new ConversionInfo(-2, 2000, 0, 0);
    }
  }

  /**
   * Delegates with shortVarcharKey false, so a type-12 request gets the ordinary varchar limits
   * rather than the key-length cap.
   */
  public ConversionInfo createDescriptor(int sqlType, Object columnSize, Object precision, Object scale) throws Exception
  {
    return createDescriptor(sqlType, columnSize, precision, scale, false);
  }

  /**
   * Boxed values go through toInteger: null becomes -1, strings are parsed, and unsupported types
   * throw before any descriptor work.
   */
  public ConversionInfo createDescriptor(int sqlType, Object columnSize, Object precision, Object scale, boolean shortVarcharKey)
    throws Exception
  {
    return createDescriptor(sqlType, toInteger(columnSize), toInteger(precision), toInteger(scale), shortVarcharKey);
  }

  /**
   * Same as the Object form without conversion; callers pass -1 for any value they do not have.
   */
  public ConversionInfo createDescriptor(int sqlType, int columnSize, int precision, int scale)
    throws Exception
  {
    return createDescriptor(sqlType, columnSize, precision, scale, false);
  }

  /**
   * Strict variant: once any of the type's values is given, the values the type needs must all be
   * given or a DatabaseException is thrown. All -1 returns the shared default descriptor.
   */
  public ConversionInfo createDescriptor(int sqlType, int columnSize, int precision, int scale, boolean shortVarcharKey)
    throws Exception
  {
    // Each case has the same shape. If all relevant values are -1, the shared default from
    // defaults is returned. Otherwise the required values are checked, the rest are defaulted, and
    // the result is compared with this instance's cached descriptor for the type. The cache is set
    // by the first call that reaches it and is never replaced, so later calls with the same values
    // get that object and any other values get a fresh one.
    switch (sqlType)
    {
    case -6:
      // Only precision is mandatory here. Column size 4 with precision -1 throws, while precision
      // 3 with column size -1 takes getDefaultColumnSize(-6), which is 1.
      if ((columnSize == -1) && (precision == -1)) {
        return defaults.tinyIntDescriptor;
      }
      checkPrecision(precision, sqlType);
      if (columnSize == -1) {
        columnSize = getDefaultColumnSize(sqlType);
      }
      // The first request with given values fixes the cache: (1, 3) is cached, a later (1, 3)
      // returns that object, and (1, 5) gets a new one.
      if (tinyIntDescriptor == null) tinyIntDescriptor = new ConversionInfo(sqlType, columnSize, precision, 0);
      if ((tinyIntDescriptor.columnSize == columnSize) && (tinyIntDescriptor.precision == precision)) {
        return tinyIntDescriptor;
      }
      return new ConversionInfo(sqlType, columnSize, precision, 0);
    case -5:
      if ((columnSize == -1) && (precision == -1)) {
        return defaults.bigIntDescriptor;
      }
      checkPrecision(precision, sqlType);
      if (columnSize == -1) {
        columnSize = getDefaultColumnSize(sqlType);
      }
      if (bigIntDescriptor == null) bigIntDescriptor = new ConversionInfo(sqlType, columnSize, precision, 0);
      if ((bigIntDescriptor.columnSize == columnSize) && (bigIntDescriptor.precision == precision)) {
        return bigIntDescriptor;
      }
      return new ConversionInfo(sqlType, columnSize, precision, 0);
    // Only column size matters for -2; precision and scale are ignored and stored as 0.
    case -2:
      if (columnSize == -1) {
        return defaults.binaryDescriptor;
      }
      checkColumnSize(columnSize, sqlType);
      if (binaryDescriptor == null) binaryDescriptor = new ConversionInfo(sqlType, columnSize, 0, 0);
      if (binaryDescriptor.columnSize == columnSize) {
        return binaryDescriptor;
      }
      return new ConversionInfo(sqlType, columnSize, 0, 0);
    case 3:
      // With nothing given, the settings may still override the shared default.
      // defaultdecimalprecision or defaultdecimalscale replace the matching -1 when they differ
      // from the default, and maxPrecision caps a default precision that is too large. If none of
      // these apply, the shared object is returned unchanged.
      if ((columnSize == -1) && (precision == -1) && (scale == -1)) {
        ConversionInfo result = defaults.decimalDescriptor;
        if ((defaultDecimalPrecision > -1) && (result.precision != defaultDecimalPrecision)) {
          precision = defaultDecimalPrecision;
        }
        if ((defaultDecimalScale > -1) && (result.scale != defaultDecimalScale)) {
          scale = defaultDecimalScale;
        }
        if ((maxPrecision != -1) && (result.precision > maxPrecision)) {
          precision = maxPrecision;
        }
        if ((columnSize == -1) && (precision == -1) && (scale == -1)) {
          return result;
        }
        // Some value was overridden, so the remaining -1s are filled from the defaults to pass the
        // precision and scale check below.
        if (columnSize == -1) {
          columnSize = getDefaultColumnSize(sqlType);
        }
        if (precision == -1) {
          precision = getDefaultPrecision(sqlType);
        }
        if (scale == -1) {
          scale = getDefaultScale(sqlType);
        }
      }

      // For explicit input, both precision and scale are required; only column size may be
      // omitted.
      checkPrecisionAndScale(precision, scale, sqlType);
      if (columnSize == -1) {
        columnSize = getDefaultColumnSize(sqlType);
      }
      // Precision over the cap also takes the excess off the scale, but never below
      // minimumDecimalScale, and a scale already at or below that minimum is left alone. With
      // maxPrecision 38 and minimum 6: (50, 20) becomes (38, 8), (50, 10) becomes (38, 6), and
      // (50, 4) becomes (38, 4).
      if ((maxPrecision != -1) && (precision > maxPrecision)) {
        int diff = precision - maxPrecision;
        precision = maxPrecision;
        if (scale > minimumDecimalScale) {
          scale -= diff;
          if (scale < minimumDecimalScale) {
            scale = minimumDecimalScale;
          }
        }
      }
      // Scale is then limited by getPrecisionLimit, which for type 3 is maxPrecision itself, so
      // with 38 a scale of 40 becomes 38.
      if (scale > getPrecisionLimit(sqlType)) {
        scale = getPrecisionLimit(sqlType);
      }
      if (decimalDescriptor == null) decimalDescriptor = new ConversionInfo(sqlType, columnSize, precision, scale);
      if ((decimalDescriptor.columnSize == columnSize) && (decimalDescriptor.precision == precision) && (decimalDescriptor.scale == scale))
      {
        return decimalDescriptor;
      }
      return new ConversionInfo(sqlType, columnSize, precision, scale);
    case 4:
      if ((columnSize == -1) && (precision == -1)) {
        return defaults.integerDescriptor;
      }
      checkPrecision(precision, sqlType);
      if (columnSize == -1) {
        columnSize = getDefaultColumnSize(sqlType);
      }
      if (integerDescriptor == null) integerDescriptor = new ConversionInfo(sqlType, columnSize, precision, 0);
      if ((integerDescriptor.columnSize == columnSize) && (integerDescriptor.precision == precision)) {
        return integerDescriptor;
      }
      return new ConversionInfo(sqlType, columnSize, precision, 0);
    case 5:
      if ((columnSize == -1) && (precision == -1)) {
        return defaults.smallIntDescriptor;
      }
      checkPrecision(precision, sqlType);
      if (columnSize == -1) {
        columnSize = getDefaultColumnSize(sqlType);
      }
      if (smallIntDescriptor == null) smallIntDescriptor = new ConversionInfo(sqlType, columnSize, precision, 0);
      if ((smallIntDescriptor.columnSize == columnSize) && (smallIntDescriptor.precision == precision)) {
        return smallIntDescriptor;
      }
      return new ConversionInfo(sqlType, columnSize, precision, 0);
    case 6:
      if ((columnSize == -1) && (precision == -1)) {
        // If the default float precision exceeds maxPrecision, the default cannot be returned as
        // is. Its column size is kept, precision is set to the cap, and the request continues as
        // if those values were given, passing through the cache.
        ConversionInfo result = defaults.floatDescriptor;
        if ((maxPrecision == -1) || (result.precision <= maxPrecision)) {
          return result;
        }
        columnSize = result.columnSize;
        precision = maxPrecision;
      }

      checkPrecision(precision, sqlType);
      if (columnSize == -1) {
        columnSize = getDefaultColumnSize(sqlType);
      }
      // Explicit precision above the cap is clamped too: 53 with maxPrecision 38 becomes 38.
      if ((maxPrecision != -1) && (precision > maxPrecision)) {
        precision = maxPrecision;
      }
      if (floatDescriptor == null) floatDescriptor = new ConversionInfo(sqlType, columnSize, precision, 0);
      if ((floatDescriptor.columnSize == columnSize) && (floatDescriptor.precision == precision)) {
        return floatDescriptor;
      }
      return new ConversionInfo(sqlType, columnSize, precision, 0);
    case 8:
      if ((columnSize == -1) && (precision == -1)) {
        // Same capping rule as case 6, applied to the double default and its cache.
        ConversionInfo result = defaults.doubleDescriptor;
        if ((maxPrecision == -1) || (result.precision <= maxPrecision)) {
          return result;
        }
        columnSize = result.columnSize;
        precision = maxPrecision;
      }

      checkPrecision(precision, sqlType);
      if (columnSize == -1) {
        columnSize = getDefaultColumnSize(sqlType);
      }
      if ((maxPrecision != -1) && (precision > maxPrecision)) {
        precision = maxPrecision;
      }
      if (doubleDescriptor == null) doubleDescriptor = new ConversionInfo(sqlType, columnSize, precision, 0);
      if ((doubleDescriptor.columnSize == columnSize) && (doubleDescriptor.precision == precision)) {
        return doubleDescriptor;
      }
      return new ConversionInfo(sqlType, columnSize, precision, 0);
    case 12:
      // Read up front because both the explicit path and the default key path cap to it; 255 when
      // no key size is configured.
      int maxKeyLength = getMaxKeyColumnSize();
      if (columnSize != -1) {
        // An explicit size is checked, capped by maximumColumnSize, and for a key further capped
        // by the key length. With maximumColumnSize 1000 and key length 255, a request of 4000
        // becomes 1000 for a plain column and 255 for a key.
        checkColumnSize(columnSize, sqlType);
        if ((maximumColumnSize != -1) && (maximumColumnSize < columnSize)) {
          columnSize = maximumColumnSize;
        }
        if (shortVarcharKey) {
          if (columnSize > maxKeyLength) {
            columnSize = maxKeyLength;
          }
          // Key columns have their own cache, separate from varcharDescriptor, so plain and key
          // sizes are cached independently.
          if (shortVarcharDescriptor == null) {
            shortVarcharDescriptor = new ConversionInfo(sqlType, columnSize, 0, 0);
          }
          if (shortVarcharDescriptor.columnSize == columnSize) {
            return shortVarcharDescriptor;
          }
          return new ConversionInfo(sqlType, columnSize, 0, 0);
        }
        if (varcharDescriptor == null) varcharDescriptor = new ConversionInfo(sqlType, columnSize, 0, 0);
        if (varcharDescriptor.columnSize == columnSize) {
          return varcharDescriptor;
        }
        return new ConversionInfo(sqlType, columnSize, 0, 0);
      }

      // No size given but a default configured: that default, capped by maximumColumnSize, is
      // used. Results on this path are never cached. A key returns the shared short default only
      // when the key length equals that default's size; otherwise it gets a new descriptor.
      if (this.defaultColumnSize != -1) {
        int value = this.defaultColumnSize;
        if ((maximumColumnSize != -1) && (value > maximumColumnSize)) value = maximumColumnSize;
        if (shortVarcharKey)
        {
          if (value > maxKeyLength) {
            if (defaults.shortVarcharDescriptor.columnSize == maxKeyLength) {
              return defaults.shortVarcharDescriptor;
            }
            return new ConversionInfo(sqlType, maxKeyLength, 0, 0);
          }
          return new ConversionInfo(sqlType, value, 0, 0);
        }
        return new ConversionInfo(sqlType, value, 0, 0);
      }

      // No configured default: a key uses the configured key size or the shared short default's
      // size, capped by maximumColumnSize. MaxKeyColumnSize 100 yields a new 12/100 descriptor,
      // while an unset key size with no smaller cap returns the shared object.
      if (shortVarcharKey) {
        int value = (maxKeyColumnSize != -1) ? maxKeyColumnSize : defaults.shortVarcharDescriptor.columnSize;
        if ((maximumColumnSize != -1) && (value > maximumColumnSize))
          value = maximumColumnSize;
        if (value == defaults.shortVarcharDescriptor.columnSize) {
          return defaults.shortVarcharDescriptor;
        }
        return new ConversionInfo(sqlType, value, 0, 0);
      }
      // For a plain column with nothing configured, the shared varchar default is returned, or a
      // fresh descriptor at maximumColumnSize when that cap is below the default's size.
      if ((maximumColumnSize != -1) && (defaults.varcharDescriptor.columnSize > maximumColumnSize)) {
        return new ConversionInfo(sqlType, maximumColumnSize, 0, 0); }
      return defaults.varcharDescriptor;
    case 16:
      // Once either value is given, column size is required, and precision falls back to
      // getDefaultPrecision(16).
      if ((columnSize == -1) && (precision == -1)) {
        return defaults.booleanDescriptor;
      }
      checkColumnSize(columnSize, sqlType);

      if (precision == -1) {
        precision = getDefaultPrecision(sqlType);
      }
      if (booleanDescriptor == null) booleanDescriptor = new ConversionInfo(sqlType, columnSize, precision, 0);
      if ((booleanDescriptor.columnSize == columnSize) && (booleanDescriptor.precision == precision)) {
        return booleanDescriptor;
      }
      return new ConversionInfo(sqlType, columnSize, precision, 0);
    case 91:
      // Date needs a column size; a scale alone is not enough, and precision is always stored as
      // 0.
      if ((columnSize == -1) && (scale == -1)) {
        return defaults.dateDescriptor;
      }
      checkColumnSize(columnSize, sqlType);
      if (scale == -1) {
        scale = getDefaultScale(sqlType);
      }
      if (dateDescriptor == null) dateDescriptor = new ConversionInfo(sqlType, columnSize, 0, scale);
      if ((dateDescriptor.columnSize == columnSize) && (dateDescriptor.scale == scale)) {
        return dateDescriptor;
      }
      return new ConversionInfo(sqlType, columnSize, 0, scale);
    case 92:
      // Time is the reverse of date: scale is required and column size defaults to 5 through
      // getDefaultColumnSize.
      if ((columnSize == -1) && (scale == -1)) {
        return defaults.timeDescriptor;
      }
      checkScale(scale, sqlType);
      if (columnSize == -1) {
        columnSize = getDefaultColumnSize(sqlType);
      }
      if (timeDescriptor == null) timeDescriptor = new ConversionInfo(sqlType, columnSize, 0, scale);
      if ((timeDescriptor.columnSize == columnSize) && (timeDescriptor.scale == scale)) {
        return timeDescriptor;
      }
      return new ConversionInfo(sqlType, columnSize, 0, scale);
    case 93:
      // With nothing given, a configured defaulttimestampscale turns the request into (the
      // default's column size, that scale). That pair then goes through the scale check and the
      // cache like explicit input; otherwise the shared default is returned.
      if ((columnSize == -1) && (scale == -1)) {
        ConversionInfo result = defaults.timestampDescriptor;
        if (this.defaultTimestampScale > -1) {
          columnSize = result.columnSize;
          scale = this.defaultTimestampScale;
        }
        else
        {
          return defaults.timestampDescriptor;
        }

      }

      checkScale(scale, sqlType);
      if (columnSize == -1) {
        columnSize = getDefaultColumnSize(sqlType);
      }
      if (this.timestampDescriptor == null) this.timestampDescriptor = new ConversionInfo(sqlType, columnSize, 0, scale);
      if ((this.timestampDescriptor.columnSize == columnSize) && (this.timestampDescriptor.scale == scale)) {
        return this.timestampDescriptor;
      }
      return new ConversionInfo(sqlType, columnSize, 0, scale);
    case 66647:
      // UUID type: mapped to VARCHAR(32) when listed in "ignoretypes"
      if (ignoresUuid) {
        return new ConversionInfo(12, 32, 0, 0);
      }

      // Without the ignore setting, 66647 is filled field by field from the defaults and never
      // cached, like the fallthrough below.
      if (columnSize == -1) {
        columnSize = getDefaultColumnSize(sqlType);
      }
      if (precision == -1) {
        precision = getDefaultPrecision(sqlType);
      }
      if (scale == -1) {
        scale = getDefaultScale(sqlType);
      }
      return new ConversionInfo(sqlType, columnSize, precision, scale);
    }

    // Any type code without a case has each -1 replaced by a default, and a new descriptor is
    // returned on every call with no validation.
    if (columnSize == -1) {
      columnSize = getDefaultColumnSize(sqlType);
    }
    if (precision == -1) {
      precision = getDefaultPrecision(sqlType);
    }
    if (scale == -1) {
      scale = getDefaultScale(sqlType);
    }
    return new ConversionInfo(sqlType, columnSize, precision, scale);
  }

  /**
   * Lenient counterpart of createDescriptor: same cases, caps and shared defaults, but no value is
   * ever required, and each -1 is filled from the default getters instead of throwing. It writes
   * the same per-instance cache fields. Whichever of the two methods first caches a type's
   * descriptor decides the object both return for matching values.
   */
  public ConversionInfo resolveDescriptor(int sqlType, Object columnSize, Object precision, Object scale, boolean shortVarcharKey) throws Exception
  {
    int columnSizeValue = toInteger(columnSize);
    int precisionValue = toInteger(precision);
    int scaleValue = toInteger(scale);
    switch (sqlType)
    {
    case -6:
      if ((columnSizeValue == -1) && (precisionValue == -1))
        return defaults.tinyIntDescriptor;
      // Where the strict form throws for a missing precision, this one fills it: column size 4
      // with precision -1 becomes (4, getDefaultPrecision(-6)).
      if (precisionValue == -1)
        precisionValue = getDefaultPrecision(sqlType);
      if (columnSizeValue == -1)
        columnSizeValue = getDefaultColumnSize(sqlType);
      if (tinyIntDescriptor == null) tinyIntDescriptor = new ConversionInfo(sqlType, columnSizeValue, precisionValue, 0);
      if ((tinyIntDescriptor.columnSize == columnSizeValue) && (tinyIntDescriptor.precision == precisionValue))
        return tinyIntDescriptor;
      return new ConversionInfo(sqlType, columnSizeValue, precisionValue, 0);
    case -5:
      if ((columnSizeValue == -1) && (precisionValue == -1))
        return defaults.bigIntDescriptor;
      if (precisionValue == -1)
        precisionValue = getDefaultPrecision(sqlType);
      if (columnSizeValue == -1)
        columnSizeValue = getDefaultColumnSize(sqlType);
      if (bigIntDescriptor == null) bigIntDescriptor = new ConversionInfo(sqlType, columnSizeValue, precisionValue, 0);
      if ((bigIntDescriptor.columnSize == columnSizeValue) && (bigIntDescriptor.precision == precisionValue))
        return bigIntDescriptor;
      return new ConversionInfo(sqlType, columnSizeValue, precisionValue, 0);
    case -2:
      if (columnSizeValue == -1)
        return defaults.binaryDescriptor;
      if (columnSizeValue == -1)
        columnSizeValue = getDefaultColumnSize(sqlType);
      if (binaryDescriptor == null) binaryDescriptor = new ConversionInfo(sqlType, columnSizeValue, 0, 0);
      if (binaryDescriptor.columnSize == columnSizeValue)
        return binaryDescriptor;
      return new ConversionInfo(sqlType, columnSizeValue, 0, 0);
    case 3:
      if ((columnSizeValue == -1) && (precisionValue == -1) && (scaleValue == -1)) {
        ConversionInfo result = defaults.decimalDescriptor;
        if ((defaultDecimalPrecision > -1) && (result.precision != defaultDecimalPrecision)) {
          precisionValue = defaultDecimalPrecision;
        }
        if ((defaultDecimalScale > -1) && (result.scale != defaultDecimalScale)) {
          scaleValue = defaultDecimalScale;
        }
        if ((maxPrecision != -1) && (result.precision > maxPrecision)) {
          precisionValue = maxPrecision;
        }
        if ((columnSizeValue == -1) && (precisionValue == -1) && (scaleValue == -1)) {
          return result;
        }
      }
      // Unlike the strict form, defaults are filled before the precision cap, so a default
      // precision above maxPrecision is also reduced here, with the same scale adjustment.
      if (precisionValue == -1) {
        precisionValue = getDefaultPrecision(sqlType);
      }
      if (scaleValue == -1) {
        scaleValue = getDefaultScale(sqlType);
      }
      if (columnSizeValue == -1) {
        columnSizeValue = getDefaultColumnSize(sqlType);
      }
      // Same reduction as createDescriptor: the precision excess comes off the scale, down to
      // minimumDecimalScale at the lowest.
      if ((maxPrecision != -1) && (precisionValue > maxPrecision)) {
        int diff = precisionValue - maxPrecision;
        precisionValue = maxPrecision;
        if (scaleValue > minimumDecimalScale) {
          scaleValue -= diff;
          if (scaleValue < minimumDecimalScale) {
            scaleValue = minimumDecimalScale;
          }
        }
      }
      if (scaleValue > getPrecisionLimit(sqlType)) {
        scaleValue = getPrecisionLimit(sqlType);
      }
      if (decimalDescriptor == null) decimalDescriptor = new ConversionInfo(sqlType, columnSizeValue, precisionValue, scaleValue);
      if ((decimalDescriptor.columnSize == columnSizeValue) && (decimalDescriptor.precision == precisionValue) && (decimalDescriptor.scale == scaleValue))
        return decimalDescriptor;
      return new ConversionInfo(sqlType, columnSizeValue, precisionValue, scaleValue);
    case 4:
      if ((columnSizeValue == -1) && (precisionValue == -1)) {
        return defaults.integerDescriptor;
      }
      if (columnSizeValue == -1) {
        columnSizeValue = getDefaultColumnSize(sqlType);
      }
      if (precisionValue == -1) {
        precisionValue = getDefaultPrecision(sqlType);
      }
      if (integerDescriptor == null) integerDescriptor = new ConversionInfo(sqlType, columnSizeValue, precisionValue, 0);
      if ((integerDescriptor.columnSize == columnSizeValue) && (integerDescriptor.precision == precisionValue))
        return integerDescriptor;
      return new ConversionInfo(sqlType, columnSizeValue, precisionValue, 0);
    case 5:
      if ((columnSizeValue == -1) && (precisionValue == -1)) {
        return defaults.smallIntDescriptor;
      }
      if (columnSizeValue == -1) {
        columnSizeValue = getDefaultColumnSize(sqlType);
      }
      if (precisionValue == -1) {
        precisionValue = getDefaultPrecision(sqlType);
      }
      if (smallIntDescriptor == null) smallIntDescriptor = new ConversionInfo(sqlType, columnSizeValue, precisionValue, 0);
      if ((smallIntDescriptor.columnSize == columnSizeValue) && (smallIntDescriptor.precision == precisionValue))
        return smallIntDescriptor;
      return new ConversionInfo(sqlType, columnSizeValue, precisionValue, 0);
    case 6:
      if ((columnSizeValue == -1) && (precisionValue == -1)) {
        ConversionInfo result = defaults.floatDescriptor;
        if ((maxPrecision == -1) || (result.precision <= maxPrecision)) {
          return result;
        }
        columnSizeValue = result.columnSize;
        precisionValue = maxPrecision;
      }

      if (columnSizeValue == -1) {
        columnSizeValue = getDefaultColumnSize(sqlType);
      }
      if (precisionValue == -1) {
        precisionValue = getDefaultPrecision(sqlType);
      }
      if ((maxPrecision != -1) && (precisionValue > maxPrecision)) {
        precisionValue = maxPrecision;
      }
      if (floatDescriptor == null) floatDescriptor = new ConversionInfo(sqlType, columnSizeValue, precisionValue, 0);
      if ((floatDescriptor.columnSize == columnSizeValue) && (floatDescriptor.precision == precisionValue))
        return floatDescriptor;
      return new ConversionInfo(sqlType, columnSizeValue, precisionValue, 0);
    case 8:
      if ((columnSizeValue == -1) && (precisionValue == -1)) {
        ConversionInfo result = defaults.doubleDescriptor;
        if ((maxPrecision == -1) || (result.precision <= maxPrecision)) {
          return result;
        }
        columnSizeValue = result.columnSize;
        precisionValue = maxPrecision;
      }

      if (columnSizeValue == -1) {
        columnSizeValue = getDefaultColumnSize(sqlType);
      }
      if (precisionValue == -1) {
        precisionValue = getDefaultPrecision(sqlType);
      }
      if ((maxPrecision != -1) && (precisionValue > maxPrecision)) {
        precisionValue = maxPrecision;
      }
      if (doubleDescriptor == null) doubleDescriptor = new ConversionInfo(sqlType, columnSizeValue, precisionValue, 0);
      if ((doubleDescriptor.columnSize == columnSizeValue) && (doubleDescriptor.precision == precisionValue))
        return doubleDescriptor;
      return new ConversionInfo(sqlType, columnSizeValue, precisionValue, 0);
    case 12:
      int maxKeyLength = getMaxKeyColumnSize();
      // An explicit varchar size follows the strict path without the size check; the same caps and
      // the separate key cache apply.
      if (columnSizeValue != -1) {
        if (columnSizeValue == -1) {
          columnSizeValue = getDefaultColumnSize(sqlType);
        }
        if ((maximumColumnSize != -1) && (maximumColumnSize < columnSizeValue)) {
          columnSizeValue = maximumColumnSize;
        }
        if (shortVarcharKey) {
          if (columnSizeValue > maxKeyLength) {
            columnSizeValue = maxKeyLength;
          }
          if (shortVarcharDescriptor == null) {
            shortVarcharDescriptor = new ConversionInfo(sqlType, columnSizeValue, 0, 0);
          }
          if (shortVarcharDescriptor.columnSize == columnSizeValue) {
            return shortVarcharDescriptor;
          }
          return new ConversionInfo(sqlType, columnSizeValue, 0, 0);
        }
        if (varcharDescriptor == null) varcharDescriptor = new ConversionInfo(sqlType, columnSizeValue, 0, 0);
        if (varcharDescriptor.columnSize == columnSizeValue) {
          return varcharDescriptor;
        }
        return new ConversionInfo(sqlType, columnSizeValue, 0, 0);
      }

      // Default-size handling is identical to createDescriptor, including results that are never
      // cached.
      if (this.defaultColumnSize != -1) {
        int value = this.defaultColumnSize;
        if ((maximumColumnSize != -1) && (value > maximumColumnSize)) value = maximumColumnSize;
        if (shortVarcharKey)
        {
          if (value > maxKeyLength) {
            if (defaults.shortVarcharDescriptor.columnSize == maxKeyLength) {
              return defaults.shortVarcharDescriptor;
            }
            return new ConversionInfo(sqlType, maxKeyLength, 0, 0);
          }
          return new ConversionInfo(sqlType, value, 0, 0);
        }
        return new ConversionInfo(sqlType, value, 0, 0);
      }

      if (shortVarcharKey) {
        int value = (maxKeyColumnSize != -1) ? maxKeyColumnSize : defaults.shortVarcharDescriptor.columnSize;
        if ((maximumColumnSize != -1) && (value > maximumColumnSize))
          value = maximumColumnSize;
        if (value == defaults.shortVarcharDescriptor.columnSize) {
          return defaults.shortVarcharDescriptor;
        }
        return new ConversionInfo(sqlType, value, 0, 0);
      }
      if ((maximumColumnSize != -1) && (defaults.varcharDescriptor.columnSize > maximumColumnSize)) {
        return new ConversionInfo(sqlType, maximumColumnSize, 0, 0); }
      return defaults.varcharDescriptor;
    case 16:
      if ((columnSizeValue == -1) && (precisionValue == -1)) {
        return defaults.booleanDescriptor;
      }
      if (columnSizeValue == -1) {
        columnSizeValue = getDefaultColumnSize(sqlType);
      }
      if (precisionValue == -1) {
        precisionValue = getDefaultPrecision(sqlType);
      }
      if (booleanDescriptor == null) booleanDescriptor = new ConversionInfo(sqlType, columnSizeValue, precisionValue, 0);
      if ((booleanDescriptor.columnSize == columnSizeValue) && (booleanDescriptor.precision == precisionValue))
        return booleanDescriptor;
      return new ConversionInfo(sqlType, columnSizeValue, precisionValue, 0);
    case 91:
      if ((columnSizeValue == -1) && (scaleValue == -1)) {
        return defaults.dateDescriptor;
      }
      if (columnSizeValue == -1) {
        columnSizeValue = getDefaultColumnSize(sqlType);
      }
      if (scaleValue == -1) {
        scaleValue = getDefaultScale(sqlType);
      }
      if (dateDescriptor == null) dateDescriptor = new ConversionInfo(sqlType, columnSizeValue, 0, scaleValue);
      if ((dateDescriptor.columnSize == columnSizeValue) && (dateDescriptor.scale == scaleValue))
        return dateDescriptor;
      return new ConversionInfo(sqlType, columnSizeValue, 0, scaleValue);
    case 92:
      if ((columnSizeValue == -1) && (scaleValue == -1)) {
        return defaults.timeDescriptor;
      }
      if (scaleValue == -1) {
        scaleValue = getDefaultScale(sqlType);
      }
      if (columnSizeValue == -1) {
        columnSizeValue = getDefaultColumnSize(sqlType);
      }
      if (timeDescriptor == null) timeDescriptor = new ConversionInfo(sqlType, columnSizeValue, 0, scaleValue);
      if ((timeDescriptor.columnSize == columnSizeValue) && (timeDescriptor.scale == scaleValue))
        return timeDescriptor;
      return new ConversionInfo(sqlType, columnSizeValue, 0, scaleValue);
    case 93:
      // Same defaulttimestampscale override as the strict form, feeding into the cache comparison.
      if ((columnSizeValue == -1) && (scaleValue == -1)) {
        ConversionInfo result = defaults.timestampDescriptor;
        if (this.defaultTimestampScale > -1) {
          columnSizeValue = result.columnSize;
          scaleValue = this.defaultTimestampScale;
        }
        else
        {
          return defaults.timestampDescriptor;
        }

      }

      if (scaleValue == -1) {
        scaleValue = getDefaultScale(sqlType);
      }
      if (columnSizeValue == -1) {
        columnSizeValue = getDefaultColumnSize(sqlType);
      }
      if (this.timestampDescriptor == null) this.timestampDescriptor = new ConversionInfo(sqlType, columnSizeValue, 0, scaleValue);
      if ((this.timestampDescriptor.columnSize == columnSizeValue) && (this.timestampDescriptor.scale == scaleValue))
        return this.timestampDescriptor;
      return new ConversionInfo(sqlType, columnSizeValue, 0, scaleValue);
    case 66647:
      // UUID type: mapped to VARCHAR(32) when listed in "ignoretypes"
      if (ignoresUuid) {
        return new ConversionInfo(12, 32, 0, 0);
      }
      break;
    }

    if (columnSizeValue == -1) {
      columnSizeValue = getDefaultColumnSize(sqlType);
    }
    if (precisionValue == -1) {
      precisionValue = getDefaultPrecision(sqlType);
    }
    if (scaleValue == -1) {
      scaleValue = getDefaultScale(sqlType);
    }
    return new ConversionInfo(sqlType, columnSizeValue, precisionValue, scaleValue);
  }

  public abstract int computeMaxLength(int sqlType, int columnSize, boolean keyColumn);

  /**
   * Upper bound applied to the decimal scale: maxPrecision for type 3, otherwise the subclass's
   * default precision for the type.
   */
  public int getPrecisionLimit(int dataType)
  {
    switch (dataType)
    {
    case 3:
      return maxPrecision;
    }
    return getDefaultPrecision(dataType);
  }

  /**
   * Reads the shared defaults instance, so defaults must be set before this is called or a
   * NullPointerException follows. Types without a case report 2000, matching
   * getDefaultColumnSize's fallback.
   */
  public int getColumnSize(int sqlType)
  {
    switch (sqlType) {
    case -6:
      return defaults.tinyIntDescriptor.columnSize;
    case -5:
      return defaults.bigIntDescriptor.columnSize;
    case -2:
      return defaults.binaryDescriptor.columnSize;
    case 3:
      return defaults.decimalDescriptor.columnSize;
    case 4:
      return defaults.integerDescriptor.columnSize;
    case 5:
      return defaults.smallIntDescriptor.columnSize;
    case 6:
      return defaults.floatDescriptor.columnSize;
    case 8:
      return defaults.doubleDescriptor.columnSize;
    case 12:
      return defaults.varcharDescriptor.columnSize;
    case 16:
      return defaults.booleanDescriptor.columnSize;
    case 91:
      return defaults.dateDescriptor.columnSize;
    case 92:
      return defaults.timeDescriptor.columnSize;
    case 93:
      return defaults.timestampDescriptor.columnSize;
    }
    return 2000;
  }

  /**
   * Same lookup against defaults for precision; unlisted types report 0.
   */
  public int getPrecision(int sqlType)
  {
    switch (sqlType) {
    case -6:
      return defaults.tinyIntDescriptor.precision;
    case -5:
      return defaults.bigIntDescriptor.precision;
    case -2:
      return defaults.binaryDescriptor.precision;
    case 3:
      return defaults.decimalDescriptor.precision;
    case 4:
      return defaults.integerDescriptor.precision;
    case 5:
      return defaults.smallIntDescriptor.precision;
    case 6:
      return defaults.floatDescriptor.precision;
    case 8:
      return defaults.doubleDescriptor.precision;
    case 12:
      return defaults.varcharDescriptor.precision;
    case 16:
      return defaults.booleanDescriptor.precision;
    case 91:
      return defaults.dateDescriptor.precision;
    case 92:
      return defaults.timeDescriptor.precision;
    case 93:
      return defaults.timestampDescriptor.precision;
    }
    return 0;
  }

  /**
   * Same lookup against defaults for scale; unlisted types report 0.
   */
  public int getScale(int sqlType)
  {
    switch (sqlType) {
    case -6:
      return defaults.tinyIntDescriptor.scale;
    case -5:
      return defaults.bigIntDescriptor.scale;
    case -2:
      return defaults.binaryDescriptor.scale;
    case 3:
      return defaults.decimalDescriptor.scale;
    case 4:
      return defaults.integerDescriptor.scale;
    case 5:
      return defaults.smallIntDescriptor.scale;
    case 6:
      return defaults.floatDescriptor.scale;
    case 8:
      return defaults.doubleDescriptor.scale;
    case 12:
      return defaults.varcharDescriptor.scale;
    case 16:
      return defaults.booleanDescriptor.scale;
    case 91:
      return defaults.dateDescriptor.scale;
    case 92:
      return defaults.timeDescriptor.scale;
    case 93:
      return defaults.timestampDescriptor.scale;
    }
    return 0;
  }

  /**
   * Built-in sizes used whenever a column size is still -1 after the shared default was bypassed.
   * Code 2 shares 17 with code 3, and anything unlisted gets 2000.
   */
  protected int getDefaultColumnSize(int sqlType)
  {
    switch (sqlType) {
    case -6:
      return 1;
    case -5:
      return 8;
    case 2:
    case 3:
      return 17;
    case 4:
      return 4;
    case 5:
      return 2;
    case 6:
      return 4;
    case 8:
      return 8;
    case 12:
      return 2000;
    case 16:
      return 1;
    case 91:
      return 3;
    case 92:
      return 5;
    case 93:
      return 8;
    }
    return 2000;
  }

  /**
   * Returns 255 when no key size was configured, matching the short varchar default's column size.
   */
  protected int getMaxKeyColumnSize()
  {
    return this.maxKeyColumnSize == -1 ? 255 : this.maxKeyColumnSize;
  }

  protected abstract int getDefaultPrecision(int sqlType);

  protected abstract int getDefaultScale(int sqlType);

  /**
   * Maps boxed input to int, with -1 for null. Strings parse with -1 as the fallback, and a parse
   * exception is rewrapped with a message. Integer, Short and Byte are unboxed; every other type,
   * such as Long, throws.
   */
  private static int toInteger(Object value)
    throws Exception
  {
    if (value == null) {
      return -1;
    }
    if ((value instanceof Integer)) {
      return ((Integer)value).intValue();
    }
    if ((value instanceof String)) {
      try {
        return StringUtil2.parseInt((String)value, -1);
      } catch (Exception err) {
        throw Messages3.create("DataTypeDescriptor", "The input columnSize, precison or scale can't be convert to Integer value.", err, new Object[0]);
      }
    }
    if ((value instanceof Short)) {
      return ((Short)value).shortValue();
    }
    if ((value instanceof Byte)) {
      return ((Byte)value).byteValue();
    }
    throw Messages3.create("DataTypeDescriptor", "The input columnSize, precison or scale can't be convert to Integer value.", new Object[0]);
  }

  /**
   * Guard used only by createDescriptor; the message names the type through JavaTypeMapper.
   */
  private static void checkColumnSize(int columnSize, int sqlType)
    throws DatabaseException
  {
    if (columnSize == -1)
      throw Messages3.create("", "The provider doesn't specify the columnsize value for type '{0}'", new Object[] { JavaTypeMapper.getTypeName(sqlType) });
  }

  private static void checkPrecision(int precision, int sqlType)
    throws DatabaseException
  {
    if (precision == -1)
      throw Messages3.create("", "The provider doesn't specify the precision value for type '{0}'", new Object[] { JavaTypeMapper.getTypeName(sqlType) });
  }

  private static void checkScale(int scale, int sqlType)
    throws DatabaseException
  {
    if (scale == -1)
      throw Messages3.create("", "The provider doesn't specify the scale value for type '{0}'", new Object[] { JavaTypeMapper.getTypeName(sqlType) });
  }

  /**
   * Precision is checked first, so when both are -1 only the precision error is reported.
   */
  private static void checkPrecisionAndScale(int precision, int scale, int sqlType)
    throws DatabaseException
  {
    if (precision == -1)
      throw Messages3.create("", "The provider doesn't specify the precision value for type '{0}'", new Object[] { JavaTypeMapper.getTypeName(sqlType) });
    if (scale == -1)
      throw Messages3.create("", "The provider doesn't specify the scale value for type '{0}'", new Object[] { JavaTypeMapper.getTypeName(sqlType) });
  }

  /**
   * Any exception from parsing is swallowed and -1 is returned, so a malformed setting behaves
   * like an unset one.
   */
  private int getIntProperty(CDataConnection connSettings, String propName)
  {
    String prop = connSettings.getProperty(propName);
    try {
      return StringUtil2.parseInt(prop, -1); } catch (Exception err) {
    }
    return -1;
  }

  /**
   * The fallback applies only through parseInt. If parsing throws, -1 is returned rather than
   * defaultValue, leaving the setting at -1 (no limit) instead of, for example, 38.
   */
  private int getIntProperty(CDataConnection connSettings, String propName, int defaultValue)
  {
    String prop = connSettings.getProperty(propName);
    try {
      return StringUtil2.parseInt(prop, defaultValue); } catch (Exception err) {
    }
    return -1;
  }

  /**
   * Shared by every instance. The all-unset paths and getColumnSize, getPrecision and getScale
   * read their descriptors from it, so it must hold an instance whose descriptors are filled.
   */
  protected static AbstractTypeDescriptorProvider defaults = null;
  /**
   * Per-instance cache, one field per type: set by the first request that reaches it, then only
   * compared and never replaced.
   */
  private ConversionInfo tinyIntDescriptor;
  private ConversionInfo smallIntDescriptor;
  private ConversionInfo integerDescriptor;
  private ConversionInfo bigIntDescriptor;
  private ConversionInfo floatDescriptor;
  private ConversionInfo doubleDescriptor;
  private ConversionInfo decimalDescriptor;
  private ConversionInfo booleanDescriptor;
  private ConversionInfo timeDescriptor;
  private ConversionInfo dateDescriptor;
  private ConversionInfo timestampDescriptor;
  private ConversionInfo varcharDescriptor;
  private ConversionInfo shortVarcharDescriptor;
  private ConversionInfo binaryDescriptor;
  /**
   * Set by the constructor from ignoretypes; makes type 66647 resolve to the fixed 12/32
   * descriptor.
   */
  private boolean ignoresUuid = false;

  /**
   * Configured varchar size used when a type-12 request gives none. It is -1 when unset and, after
   * construction, never above a set maximumColumnSize.
   */
  protected int defaultColumnSize;

  /**
   * Read from settings for subclasses; -1 when the property is unset or unparseable.
   */
  protected int booleanColumnSize;

  protected int datetimeColumnSize;

  protected int dateColumnSize;

  protected int timeColumnSize;

  /**
   * Overrides the shared decimal default's precision when the caller gives no values; -1 keeps the
   * default.
   */
  protected int defaultDecimalPrecision;

  /**
   * Overrides the shared decimal default's scale under the same conditions; -1 keeps the default.
   */
  protected int defaultDecimalScale;

  /**
   * When 0 or more, the scale given to a timestamp request that specifies nothing.
   */
  protected int defaultTimestampScale;

  /**
   * Configured key column size; getMaxKeyColumnSize maps -1 to 255.
   */
  protected int maxKeyColumnSize;

  /**
   * Cap on every varchar size; -1, including a configured 0, means no cap.
   */
  protected int maximumColumnSize;

  /**
   * Cap on decimal, float and double precision and on decimal scale; -1 means no cap.
   */
  protected int maxPrecision;

  /**
   * Floor below which the decimal scale is not pushed when precision is capped.
   */
  protected int minimumDecimalScale;

  protected int defaultDecimalDisplaySize;
}
