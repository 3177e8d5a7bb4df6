// Stand-in for the host's API (Minecraft): a chat text component.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text, translation keys resolved through the language file. */
    String getString();

    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    /** translatable with arguments */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    class Serializer {
        private Serializer() {}

        /** toJson */
        public static String m_130703_(Component component) {
            return ((MutableComponent) component).toJson().toString();
        }
    }
}
