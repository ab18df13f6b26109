package com.belnelor.common.domparser.nodes;

/**
 * A boolean attribute that is written out without any value, just the key. E.g., th key and val = "checked", just writes out "checked".
 */
public class BooleanAttribute extends Attribute
{
    /**
     * Create a new boolean attribute from unencoded (raw) key.
     * @param key attribute key
     */
    public BooleanAttribute(String key)
    {
        // The value is always null; only the key is written, because isBooleanAttribute reports
        // true.
        super(key, null);
    }

    @Override
    protected boolean isBooleanAttribute()
    {
        return true;
    }
}
