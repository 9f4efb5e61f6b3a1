package dk.talrimex.mobilkontrol.converters;

import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;

// Reads "true" and "1" (any case) as true, anything else as false.
public class XStreamBooleanConverter extends AbstractSingleValueConverter {

    @Override
    public boolean canConvert(Class type) {
        return type == boolean.class || type == Boolean.class;
    }

    @Override
    public Object fromString(String str) {
        return "true".equalsIgnoreCase(str) || "1".equals(str);
    }
}
