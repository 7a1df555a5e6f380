package net.calnolio.streaming;

@SuppressWarnings("all")
@org.apache.avro.specific.AvroGenerated
public class MonarchMessage extends org.apache.avro.specific.SpecificRecordBase implements org.apache.avro.specific.SpecificRecord {
  /**
   * The field order in this schema fixes the indexes 0 to 5 that get, put, fields() and
   * fieldSetFlags() all use, so reordering fields here without changing every switch and array
   * index would mix up the values. The three zipkin ID fields are unions with null, so they may be
   * null; id, callbackURL and zipkinIsSampled are not.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"MonarchMessage\",\"namespace\":\"net.calnolio.streaming\",\"fields\":[{\"name\":\"id\",\"type\":\"string\"},{\"name\":\"callbackURL\",\"type\":\"string\"},{\"name\":\"zipkinSpanID\",\"type\":[\"null\",\"long\"]},{\"name\":\"zipkinTraceID\",\"type\":[\"null\",\"long\"]},{\"name\":\"zipkinParentSpanID\",\"type\":[\"null\",\"long\"]},{\"name\":\"zipkinIsSampled\",\"type\":\"boolean\"}]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
  /**
   * Avro readers usually fill string fields with org.apache.avro.util.Utf8 rather than String, so
   * compare these CharSequence values by content, not with equals against a String.
   */
  @Deprecated public java.lang.CharSequence id;
  @Deprecated public java.lang.CharSequence callbackURL;
  @Deprecated public java.lang.Long zipkinSpanID;
  @Deprecated public java.lang.Long zipkinTraceID;
  @Deprecated public java.lang.Long zipkinParentSpanID;
  @Deprecated public boolean zipkinIsSampled;

  /**
   * Creates an empty MonarchMessage; fields are filled in later by a reader or the setters.
   */
  public MonarchMessage() {}

  /**
   * Creates a MonarchMessage with every field given.
   */
  public MonarchMessage(java.lang.CharSequence id, java.lang.CharSequence callbackURL, java.lang.Long zipkinSpanID, java.lang.Long zipkinTraceID, java.lang.Long zipkinParentSpanID, java.lang.Boolean zipkinIsSampled) {
    this.id = id;
    this.callbackURL = callbackURL;
    this.zipkinSpanID = zipkinSpanID;
    this.zipkinTraceID = zipkinTraceID;
    this.zipkinParentSpanID = zipkinParentSpanID;
    // zipkinIsSampled is a primitive boolean, so passing a null Boolean here throws
    // NullPointerException while unboxing.
    this.zipkinIsSampled = zipkinIsSampled;
  }

  // Used by DatumWriter.  Applications should not call.
  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  // Used by DatumWriter.  Applications should not call.
  public java.lang.Object get(int field$) {
    switch (field$) {
    case 0: return id;
    case 1: return callbackURL;
    case 2: return zipkinSpanID;
    case 3: return zipkinTraceID;
    case 4: return zipkinParentSpanID;
    case 5: return zipkinIsSampled;
    // Any index outside 0 to 5 lands here, for example a schema that has more fields than this
    // class.
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }
  // Used by DatumReader.  Applications should not call.
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    switch (field$) {
    case 0: id = (java.lang.CharSequence)value$; break;
    case 1: callbackURL = (java.lang.CharSequence)value$; break;
    case 2: zipkinSpanID = (java.lang.Long)value$; break;
    case 3: zipkinTraceID = (java.lang.Long)value$; break;
    case 4: zipkinParentSpanID = (java.lang.Long)value$; break;
    // A null value for index 5 throws NullPointerException on unboxing, because the schema type is
    // plain boolean with no null branch.
    case 5: zipkinIsSampled = (java.lang.Boolean)value$; break;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'id' field.
   */
  public java.lang.CharSequence getId() {
    return id;
  }

  /**
   * Sets the value of the 'id' field.
   * @param value the value to set.
   */
  public void setId(java.lang.CharSequence value) {
    this.id = value;
  }

  /**
   * Gets the value of the 'callbackURL' field.
   */
  public java.lang.CharSequence getCallbackURL() {
    return callbackURL;
  }

  /**
   * Sets the value of the 'callbackURL' field.
   * @param value the value to set.
   */
  public void setCallbackURL(java.lang.CharSequence value) {
    this.callbackURL = value;
  }

  /**
   * Gets the value of the 'zipkinSpanID' field.
   */
  public java.lang.Long getZipkinSpanID() {
    return zipkinSpanID;
  }

  /**
   * Sets the value of the 'zipkinSpanID' field.
   * @param value the value to set.
   */
  public void setZipkinSpanID(java.lang.Long value) {
    this.zipkinSpanID = value;
  }

  /**
   * Gets the value of the 'zipkinTraceID' field.
   */
  public java.lang.Long getZipkinTraceID() {
    return zipkinTraceID;
  }

  /**
   * Sets the value of the 'zipkinTraceID' field.
   * @param value the value to set.
   */
  public void setZipkinTraceID(java.lang.Long value) {
    this.zipkinTraceID = value;
  }

  /**
   * Gets the value of the 'zipkinParentSpanID' field.
   */
  public java.lang.Long getZipkinParentSpanID() {
    return zipkinParentSpanID;
  }

  /**
   * Sets the value of the 'zipkinParentSpanID' field.
   * @param value the value to set.
   */
  public void setZipkinParentSpanID(java.lang.Long value) {
    this.zipkinParentSpanID = value;
  }

  /**
   * Gets the value of the 'zipkinIsSampled' field.
   */
  public java.lang.Boolean getZipkinIsSampled() {
    return zipkinIsSampled;
  }

  /**
   * Sets the value of the 'zipkinIsSampled' field.
   * @param value the value to set.
   */
  public void setZipkinIsSampled(java.lang.Boolean value) {
    // A null argument throws NullPointerException, because the field is a primitive.
    this.zipkinIsSampled = value;
  }

  /**
   * Creates a new MonarchMessage RecordBuilder.
   * @return A new MonarchMessage RecordBuilder
   */
  public static net.calnolio.streaming.MonarchMessage.Builder newBuilder() {
    return new net.calnolio.streaming.MonarchMessage.Builder();
  }
  
  /**
   * Creates a new MonarchMessage RecordBuilder by copying an existing Builder.
   * @param other The existing builder to copy.
   * @return A new MonarchMessage RecordBuilder
   */
  public static net.calnolio.streaming.MonarchMessage.Builder newBuilder(net.calnolio.streaming.MonarchMessage.Builder other) {
    return new net.calnolio.streaming.MonarchMessage.Builder(other);
  }
  
  /**
   * Creates a new MonarchMessage RecordBuilder by copying an existing MonarchMessage instance.
   * @param other The existing instance to copy.
   * @return A new MonarchMessage RecordBuilder
   */
  public static net.calnolio.streaming.MonarchMessage.Builder newBuilder(net.calnolio.streaming.MonarchMessage other) {
    return new net.calnolio.streaming.MonarchMessage.Builder(other);
  }
  
  /**
   * RecordBuilder for MonarchMessage instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<MonarchMessage>
    implements org.apache.avro.data.RecordBuilder<MonarchMessage> {

    private java.lang.CharSequence id;
    private java.lang.CharSequence callbackURL;
    private java.lang.Long zipkinSpanID;
    private java.lang.Long zipkinTraceID;
    private java.lang.Long zipkinParentSpanID;
    private boolean zipkinIsSampled;

    /** Creates a new Builder */
    private Builder() {
      super(net.calnolio.streaming.MonarchMessage.SCHEMA$);
    }
    
    /**
     * Creates a Builder by copying an existing Builder.
     * @param other The existing Builder to copy.
     */
    private Builder(net.calnolio.streaming.MonarchMessage.Builder other) {
      // super(other) copies the schema and the other builder's set flags. The checks below then
      // copy only the values that fit their field's schema.
      super(other);
      // isValidValue is false for a null id, because the field is a non-null string. The flag then
      // stays as super(other) copied it, and the value stays null.
      if (isValidValue(fields()[0], other.id)) {
        // The copy is deep, so mutable CharSequence values are not shared with the source builder.
        this.id = data().deepCopy(fields()[0].schema(), other.id);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.callbackURL)) {
        this.callbackURL = data().deepCopy(fields()[1].schema(), other.callbackURL);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.zipkinSpanID)) {
        this.zipkinSpanID = data().deepCopy(fields()[2].schema(), other.zipkinSpanID);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.zipkinTraceID)) {
        this.zipkinTraceID = data().deepCopy(fields()[3].schema(), other.zipkinTraceID);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.zipkinParentSpanID)) {
        this.zipkinParentSpanID = data().deepCopy(fields()[4].schema(), other.zipkinParentSpanID);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.zipkinIsSampled)) {
        this.zipkinIsSampled = data().deepCopy(fields()[5].schema(), other.zipkinIsSampled);
        fieldSetFlags()[5] = true;
      }
    }
    
    /**
     * Creates a Builder by copying an existing MonarchMessage instance
     * @param other The existing instance to copy.
     */
    private Builder(net.calnolio.streaming.MonarchMessage other) {
      // This starts from all flags false. A field is marked set only if the record's value
      // is valid for its schema, so a null id or callbackURL stays unset.
      super(net.calnolio.streaming.MonarchMessage.SCHEMA$);
      if (isValidValue(fields()[0], other.id)) {
        this.id = data().deepCopy(fields()[0].schema(), other.id);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.callbackURL)) {
        this.callbackURL = data().deepCopy(fields()[1].schema(), other.callbackURL);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.zipkinSpanID)) {
        this.zipkinSpanID = data().deepCopy(fields()[2].schema(), other.zipkinSpanID);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.zipkinTraceID)) {
        this.zipkinTraceID = data().deepCopy(fields()[3].schema(), other.zipkinTraceID);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.zipkinParentSpanID)) {
        this.zipkinParentSpanID = data().deepCopy(fields()[4].schema(), other.zipkinParentSpanID);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.zipkinIsSampled)) {
        this.zipkinIsSampled = data().deepCopy(fields()[5].schema(), other.zipkinIsSampled);
        fieldSetFlags()[5] = true;
      }
    }

    /**
      * Gets the value of the 'id' field.
      */
    public java.lang.CharSequence getId() {
      return id;
    }

    /**
      * Sets the value of the 'id' field.
      * @param value the value to set.
      */
    public net.calnolio.streaming.MonarchMessage.Builder setId(java.lang.CharSequence value) {
      // validate rejects null here because id is a non-null string, so a null id fails early
      // instead of at serialization.
      validate(fields()[0], value);
      this.id = value;
      fieldSetFlags()[0] = true;
      return this; 
    }

    /**
      * Checks whether the 'id' field has been set.
      */
    public boolean hasId() {
      return fieldSetFlags()[0];
    }


    /**
      * Clears the value of the 'id' field.
      */
    public net.calnolio.streaming.MonarchMessage.Builder clearId() {
      id = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /**
      * Gets the value of the 'callbackURL' field.
      */
    public java.lang.CharSequence getCallbackURL() {
      return callbackURL;
    }

    /**
      * Sets the value of the 'callbackURL' field.
      * @param value the value to set.
      */
    public net.calnolio.streaming.MonarchMessage.Builder setCallbackURL(java.lang.CharSequence value) {
      validate(fields()[1], value);
      this.callbackURL = value;
      fieldSetFlags()[1] = true;
      return this; 
    }

    /**
      * Checks whether the 'callbackURL' field has been set.
      */
    public boolean hasCallbackURL() {
      return fieldSetFlags()[1];
    }


    /**
      * Clears the value of the 'callbackURL' field.
      */
    public net.calnolio.streaming.MonarchMessage.Builder clearCallbackURL() {
      callbackURL = null;
      fieldSetFlags()[1] = false;
      return this;
    }

    /**
      * Gets the value of the 'zipkinSpanID' field.
      */
    public java.lang.Long getZipkinSpanID() {
      return zipkinSpanID;
    }

    /**
      * Sets the value of the 'zipkinSpanID' field.
      * @param value the value to set.
      */
    public net.calnolio.streaming.MonarchMessage.Builder setZipkinSpanID(java.lang.Long value) {
      // null is accepted because the field's union includes null. Setting null still marks the
      // field as set, so build() keeps null instead of looking for a default.
      validate(fields()[2], value);
      this.zipkinSpanID = value;
      fieldSetFlags()[2] = true;
      return this; 
    }

    /**
      * Checks whether the 'zipkinSpanID' field has been set.
      */
    public boolean hasZipkinSpanID() {
      return fieldSetFlags()[2];
    }


    /**
      * Clears the value of the 'zipkinSpanID' field.
      */
    public net.calnolio.streaming.MonarchMessage.Builder clearZipkinSpanID() {
      zipkinSpanID = null;
      fieldSetFlags()[2] = false;
      return this;
    }

    /**
      * Gets the value of the 'zipkinTraceID' field.
      */
    public java.lang.Long getZipkinTraceID() {
      return zipkinTraceID;
    }

    /**
      * Sets the value of the 'zipkinTraceID' field.
      * @param value the value to set.
      */
    public net.calnolio.streaming.MonarchMessage.Builder setZipkinTraceID(java.lang.Long value) {
      validate(fields()[3], value);
      this.zipkinTraceID = value;
      fieldSetFlags()[3] = true;
      return this; 
    }

    /**
      * Checks whether the 'zipkinTraceID' field has been set.
      */
    public boolean hasZipkinTraceID() {
      return fieldSetFlags()[3];
    }


    /**
      * Clears the value of the 'zipkinTraceID' field.
      */
    public net.calnolio.streaming.MonarchMessage.Builder clearZipkinTraceID() {
      zipkinTraceID = null;
      fieldSetFlags()[3] = false;
      return this;
    }

    /**
      * Gets the value of the 'zipkinParentSpanID' field.
      */
    public java.lang.Long getZipkinParentSpanID() {
      return zipkinParentSpanID;
    }

    /**
      * Sets the value of the 'zipkinParentSpanID' field.
      * @param value the value to set.
      */
    public net.calnolio.streaming.MonarchMessage.Builder setZipkinParentSpanID(java.lang.Long value) {
      validate(fields()[4], value);
      this.zipkinParentSpanID = value;
      fieldSetFlags()[4] = true;
      return this; 
    }

    /**
      * Checks whether the 'zipkinParentSpanID' field has been set.
      */
    public boolean hasZipkinParentSpanID() {
      return fieldSetFlags()[4];
    }


    /**
      * Clears the value of the 'zipkinParentSpanID' field.
      */
    public net.calnolio.streaming.MonarchMessage.Builder clearZipkinParentSpanID() {
      zipkinParentSpanID = null;
      fieldSetFlags()[4] = false;
      return this;
    }

    /**
      * Gets the value of the 'zipkinIsSampled' field.
      */
    public java.lang.Boolean getZipkinIsSampled() {
      return zipkinIsSampled;
    }

    /**
      * Sets the value of the 'zipkinIsSampled' field.
      * @param value the value to set.
      */
    public net.calnolio.streaming.MonarchMessage.Builder setZipkinIsSampled(boolean value) {
      // The primitive parameter cannot be null, so validation always passes for this field.
      validate(fields()[5], value);
      this.zipkinIsSampled = value;
      fieldSetFlags()[5] = true;
      return this; 
    }

    /**
      * Checks whether the 'zipkinIsSampled' field has been set.
      */
    public boolean hasZipkinIsSampled() {
      return fieldSetFlags()[5];
    }


    /**
      * Clears the value of the 'zipkinIsSampled' field.
      */
    public net.calnolio.streaming.MonarchMessage.Builder clearZipkinIsSampled() {
      // Only the flag is reset; the old primitive value stays in the builder. build() ignores it
      // while the flag is false.
      fieldSetFlags()[5] = false;
      return this;
    }

    /**
     * No field in SCHEMA$ declares a default. Building with any field unset therefore fails inside
     * defaultValue, and that failure surfaces as an AvroRuntimeException.
     */
    @Override
    public MonarchMessage build() {
      try {
        MonarchMessage record = new MonarchMessage();
        // A set field uses the builder's value, even if that value is null for a nullable field.
        // An unset field falls back to its schema default.
        record.id = fieldSetFlags()[0] ? this.id : (java.lang.CharSequence) defaultValue(fields()[0]);
        record.callbackURL = fieldSetFlags()[1] ? this.callbackURL : (java.lang.CharSequence) defaultValue(fields()[1]);
        record.zipkinSpanID = fieldSetFlags()[2] ? this.zipkinSpanID : (java.lang.Long) defaultValue(fields()[2]);
        record.zipkinTraceID = fieldSetFlags()[3] ? this.zipkinTraceID : (java.lang.Long) defaultValue(fields()[3]);
        record.zipkinParentSpanID = fieldSetFlags()[4] ? this.zipkinParentSpanID : (java.lang.Long) defaultValue(fields()[4]);
        // The default for index 5 is cast to Boolean and then unboxed. A null there would throw
        // NullPointerException, which the catch below also wraps.
        record.zipkinIsSampled = fieldSetFlags()[5] ? this.zipkinIsSampled : (java.lang.Boolean) defaultValue(fields()[5]);
        return record;
      } catch (Exception e) {
        // Checked and unchecked failures alike are rethrown as AvroRuntimeException, so callers
        // see a single exception type from build().
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }
}
