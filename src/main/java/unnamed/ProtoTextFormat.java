/*
 * Prints a message as indented text by reflection. printMessage finds the getters declared on the
 * message's own class, decides which of them represent fields, and hands each chosen value to
 * appendField. appendField writes one line per value and recurses into nested messages, lists,
 * maps and map entries. Indentation grows by two per nesting level and is copied from a shared
 * 80-space buffer. The two methods call each other, so recursion depth follows the nesting depth
 * of the message.
 */
package unnamed;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Formats message instances as indented text by reflecting over their accessors.
 */
public abstract class ProtoTextFormat {
    /**
     * Filled with spaces once at class load and only read afterwards.
     */
    public static final char[] INDENT_BUFFER = new char[80];

    static {
        Arrays.fill(INDENT_BUFFER, ' ');
    }

    public static void appendField(StringBuilder paramStringBuilder, int paramInt, String paramString, Object paramObject) {
        // Lists and maps write nothing themselves; each element, or each entry, is written under
        // the same field name at the same indent.
        if (paramObject instanceof List) {
            for (Object element : (List) paramObject) {
                appendField(paramStringBuilder, paramInt, paramString, element);
            }
        } else if (paramObject instanceof Map) {
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) paramObject).entrySet()) {
                appendField(paramStringBuilder, paramInt, paramString, entry);
            }
        } else {
            paramStringBuilder.append('\n');
            appendIndent(paramInt, paramStringBuilder);
            if (!paramString.isEmpty()) {
                // Field names are printed in snake_case.
                StringBuilder stringBuilder = new StringBuilder();
                // Each upper-case letter becomes an underscore plus its lower-case form, e.g.
                // fooBar becomes foo_bar; the first letter is only lowered, and a run such as URL
                // becomes u_r_l.
                stringBuilder.append(Character.toLowerCase(paramString.charAt(0)));
                for (int i = 1; i < paramString.length(); i++) {
                    char c = paramString.charAt(i);
                    if (Character.isUpperCase(c)) {
                        stringBuilder.append("_");
                    }
                    stringBuilder.append(Character.toLowerCase(c));
                }
                paramString = stringBuilder.toString();
            }
            paramStringBuilder.append(paramString);
            if (paramObject instanceof String) {
                String text = (String) paramObject;
                paramStringBuilder.append(": \"");
                // Strings are encoded to UTF-8 and escaped the same way as byte strings.
                paramStringBuilder.append(AnimationBuilder.escapeBytes(new ByteString(text.getBytes(StandardCharsets.UTF_8))));
                paramStringBuilder.append('"');
            } else if (paramObject instanceof ByteString) {
                paramStringBuilder.append(": \"");
                paramStringBuilder.append(AnimationBuilder.escapeBytes((ByteString) paramObject));
                paramStringBuilder.append('"');
            } else if (paramObject instanceof GeneratedMessageLite) {
                paramStringBuilder.append(" {");
                // A nested message prints its fields two columns deeper, and the closing brace
                // goes back to this field's indent.
                printMessage((GeneratedMessageLite) paramObject, paramStringBuilder, paramInt + 2);
                paramStringBuilder.append("\n");
                appendIndent(paramInt, paramStringBuilder);
                paramStringBuilder.append("}");
            } else if (paramObject instanceof Map.Entry) {
                // A map entry prints as a block whose key and value fields sit one level deeper.
                int i = paramInt + 2;
                paramStringBuilder.append(" {");
                Map.Entry entry = (Map.Entry) paramObject;
                appendField(paramStringBuilder, i, "key", entry.getKey());
                appendField(paramStringBuilder, i, "value", entry.getValue());
                paramStringBuilder.append("\n");
                appendIndent(paramInt, paramStringBuilder);
                paramStringBuilder.append("}");
            } else {
                paramStringBuilder.append(": ");
                // Any other value, such as a number, boolean or enum, is printed with its
                // toString.
                paramStringBuilder.append(paramObject);
            }
        }
    }

    public static void appendIndent(int paramInt, StringBuilder paramStringBuilder) {
        // Appends in chunks of at most 80, so an indent of 170 is written as 80, 80 and 10 spaces;
        // a zero or negative indent writes nothing.
        while (paramInt > 0) {
            int i = 80;
            char[] arrayOfChar = INDENT_BUFFER;
            if (paramInt <= 80) {
                i = paramInt;
            }
            paramStringBuilder.append(arrayOfChar, 0, i);
            paramInt -= i;
        }
    }

    public static void printMessage(ProtoMessageBase paramProtoMessageBase, StringBuilder paramStringBuilder, int paramInt) {
        HashSet hashSet = new HashSet();
        HashMap hasMethods = new HashMap();
        TreeMap localTreeMap = new TreeMap();
        // getDeclaredMethods sees only methods declared on the message's own class, not inherited
        // ones. Setters are noted by name, public no-argument has and get methods are kept, and
        // the TreeMap orders getters by name so fields print alphabetically.
        for (Method method : paramProtoMessageBase.getClass().getDeclaredMethods()) {
            if (!Modifier.isStatic(method.getModifiers()) && method.getName().length() >= 3) {
                if (method.getName().startsWith("set")) {
                    hashSet.add(method.getName());
                } else if (Modifier.isPublic(method.getModifiers()) && method.getParameterTypes().length == 0) {
                    if (method.getName().startsWith("has")) {
                        hasMethods.put(method.getName(), method);
                    } else if (method.getName().startsWith("get")) {
                        localTreeMap.put(method.getName(), method);
                    }
                }
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) localTreeMap.entrySet()) {
            String str = ((String) entry.getKey()).substring(3);
            // Repeated fields: getTagsList prints under Tags, lowered to tags by appendField,
            // provided the getter returns List; names ending in OrBuilderList and a bare List are
            // excluded.
            if (str.endsWith("List") && !str.endsWith("OrBuilderList") && !str.equals("List")) {
                Method getter = (Method) entry.getValue();
                if (getter != null && getter.getReturnType().equals(List.class)) {
                    appendField(paramStringBuilder, paramInt, str.substring(0, str.length() - 4), GeneratedMessageLite.invokeOrDie(paramProtoMessageBase, getter));
                    continue;
                }
            }
            // Map fields: getAttrsMap prints as attrs when the getter is public, not deprecated
            // and returns Map.
            if (str.endsWith("Map") && !str.equals("Map")) {
                Method getter = (Method) entry.getValue();
                if (getter != null && getter.getReturnType().equals(Map.class)
                        && !getter.isAnnotationPresent(Deprecated.class) && Modifier.isPublic(getter.getModifiers())) {
                    appendField(paramStringBuilder, paramInt, str.substring(0, str.length() - 3), GeneratedMessageLite.invokeOrDie(paramProtoMessageBase, getter));
                    continue;
                }
            }
            // Other getters count as fields only with a matching setter; a name ending in Bytes is
            // dropped when the getter without that suffix exists, e.g. getNameBytes is skipped if
            // getName is present.
            if (hashSet.contains("set".concat(str)) && (!str.endsWith("Bytes")
                    || !localTreeMap.containsKey("get".concat(String.valueOf(str.substring(0, str.length() - 5)))))) {
                Method getter = (Method) entry.getValue();
                Method hasMethod = (Method) hasMethods.get("has".concat(str));
                if (getter != null) {
                    Object value = GeneratedMessageLite.invokeOrDie(paramProtoMessageBase, getter);
                    // Without a has-method, fields holding their default value are skipped.
                    boolean skip;
                    if (hasMethod == null) {
                        if (value instanceof Boolean) {
                            skip = !(Boolean) value;
                        } else if (value instanceof Integer) {
                            skip = ((Integer) value).intValue() == 0;
                        } else if (value instanceof Float) {
                            // Only positive zero has all-zero raw bits, so -0.0 is still printed.
                            skip = Float.floatToRawIntBits(((Float) value).floatValue()) == 0;
                        } else if (value instanceof Double) {
                            skip = Double.doubleToRawLongBits(((Double) value).doubleValue()) == 0L;
                        } else if (value instanceof String) {
                            skip = value.equals("");
                        } else if (value instanceof ByteString) {
                            skip = value.equals(ByteString.EMPTY);
                        } else if (value instanceof ProtoMessageBase) {
                            // A nested message is skipped only when it is the very object
                            // newMessage(6) returns, the shared default instance; an equal but
                            // distinct message is printed.
                            skip = value == (GeneratedMessageLite) ((GeneratedMessageLite) (ProtoMessageBase) value).newMessage(6, null);
                        } else {
                            // An enum is skipped at ordinal 0; a value of any other type is always
                            // printed.
                            skip = value instanceof Enum && ((Enum) value).ordinal() == 0;
                        }
                    } else {
                        // With a has-method, its result alone decides, so a default value is still
                        // printed whenever has returns true.
                        skip = !(Boolean) GeneratedMessageLite.invokeOrDie(paramProtoMessageBase, hasMethod);
                    }
                    if (!skip) {
                        appendField(paramStringBuilder, paramInt, str, value);
                    }
                }
            }
        }
        GeneratedMessageLite message = (GeneratedMessageLite) paramProtoMessageBase;
    }
}
