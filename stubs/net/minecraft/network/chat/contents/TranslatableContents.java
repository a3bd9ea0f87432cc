// Stand-in for the host class net.minecraft.network.chat.contents.TranslatableContents.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Objects;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

public class TranslatableContents implements net.minecraft.network.chat.ComponentContents {
    public static final Object[] NO_ARGS = new Object[0];
    private final String key, fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) { this.key = key; this.fallback = fallback; this.args = args; }

    public Object[] getArgs() { return args; }

    /** Looks the key up in the en_us table and fills %s, %d, %n$s and %% (missing key: the fallback or the key). */
    @Override public String resolve() {
        String format = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c != '%' || i + 1 >= format.length()) { out.append(c); continue; }
            int j = i + 1, index = -1;
            if (format.charAt(j) == '%') { out.append('%'); i = j; continue; }
            int k = j;
            while (k < format.length() && Character.isDigit(format.charAt(k))) k++;
            if (k > j && k < format.length() && format.charAt(k) == '$') { index = Integer.parseInt(format.substring(j, k)) - 1; j = k + 1; }
            // Both s and d are filled here, and an index past the last argument gives empty text.
            // The game accepts only s and treats a bad index or conversion as a broken format,
            // showing the raw translated text.
            if (j < format.length() && (format.charAt(j) == 's' || format.charAt(j) == 'd')) {
                int a = index >= 0 ? index : next++;
                out.append(a < args.length ? text(args[a]) : "");
                i = j;
            } else out.append(c);
        }
        return out.toString();
    }

    private static String text(Object arg) { return arg instanceof Component c ? c.getString() : String.valueOf(arg); }

    @Override public boolean equals(Object o) {
        return o instanceof TranslatableContents t && t.key.equals(key) && Objects.equals(t.fallback, fallback) && Arrays.equals(t.args, args);
    }
    @Override public int hashCode() { return Objects.hash(key, fallback, Arrays.hashCode(args)); }
    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
