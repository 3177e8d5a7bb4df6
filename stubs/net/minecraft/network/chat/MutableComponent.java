// Stand-in for the host's API (Minecraft): a text component (literal or translatable) with appended siblings.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.locale.Language;

/**
 * Keeps no style, so the host's colours and formatting have no counterpart here and toJson writes
 * none.
 */
public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** append; returns this */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder();
        sb.append(key == null ? text : format(Language.getInstance().getOrDefault(key), args));
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    /** Fills %s and %1$s placeholders; "%%" is a percent sign. A missing argument leaves the format as it is. */
    static String format(String format, Object[] args) {
        StringBuilder sb = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c != '%' || i + 1 >= format.length()) {
                sb.append(c);
                continue;
            }
            int j = i + 1;
            while (j < format.length() && Character.isDigit(format.charAt(j))) j++;
            int index;
            int end;
            if (j == i + 1 && format.charAt(j) == '%') {
                sb.append('%');
                i = j;
                continue;
            } else if (j == i + 1 && format.charAt(j) == 's') {
                index = next++;
                end = j;
            } else if (j > i + 1 && j + 1 < format.length() && format.charAt(j) == '$' && format.charAt(j + 1) == 's') {
                index = Integer.parseInt(format.substring(i + 1, j)) - 1;
                end = j + 1;
            } else {
                sb.append(c);
                continue;
            }
            if (index < 0 || index >= args.length) return format;
            Object arg = args[index];
            sb.append(arg instanceof Component comp ? comp.getString() : String.valueOf(arg));
            i = end;
        }
        return sb.toString();
    }

    JsonObject toJson() {
        JsonObject json = new JsonObject();
        if (key == null) {
            json.addProperty("text", text);
        } else {
            json.addProperty("translate", key);
            if (args.length > 0) {
                JsonArray with = new JsonArray();
                for (Object arg : args) {
                    if (arg instanceof MutableComponent comp) with.add(comp.toJson());
                    else with.add(String.valueOf(arg));
                }
                json.add("with", with);
            }
        }
        if (!siblings.isEmpty()) {
            JsonArray extra = new JsonArray();
            // A sibling of another Component class would fail this cast, where the host serializes
            // any component.
            for (Component c : siblings) extra.add(((MutableComponent) c).toJson());
            json.add("extra", extra);
        }
        return json;
    }
}
