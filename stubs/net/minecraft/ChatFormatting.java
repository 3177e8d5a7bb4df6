// Stand-in for the host's API (Minecraft): chat formatting codes; toString() gives the "§" prefix.
package net.minecraft;

public enum ChatFormatting {
    AQUA('b'), GRAY('7'), GREEN('a'), GOLD('6'), RED('c'), YELLOW('e'), WHITE('f'),
    BOLD('l'), ITALIC('o'), RESET('r');

    private final String prefix;

    ChatFormatting(char code) {
        this.prefix = "\u00a7" + code;
    }

    @Override
    public String toString() {
        return prefix;
    }
}
