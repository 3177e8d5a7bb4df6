/*
 * Shows guild and party state in a centered dark panel with a vertical tab strip, and turns the
 * player's clicks into GuildNetwork and PartyNetwork calls. rebuildButtons picks the tab list from
 * the guild returned by GuildManager.getClientGuild, whether the player owns it, and showPartyTab,
 * then adds the footer buttons. Each frame, render calls m_169413_ and rebuildButtons, then the
 * selected tab's renderer, which draws its text fields and registers its own action buttons, so
 * every button is recreated from current state. Each text field is a string with a focus flag:
 * m_6375_ focuses a field by recomputing the renderer's y layout, and m_7933_ and m_5534_ edit
 * whichever field is focused.
 */
package com.example.mymod.client.gui;

import com.example.mymod.guild.Guild;
import com.example.mymod.guild.GuildManager;
import com.example.mymod.network.GuildNetwork;
import com.example.mymod.network.PartyNetwork;
import com.example.mymod.party.Party;
import com.example.mymod.party.PartyManager;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.lwjgl.glfw.GLFW;

/**
 * GUI гильдии с тёмной панелью и боковыми вкладками.
 * Вкладки: Инфо / Участники / Управление / Группа (+ Создать в режиме без гильдии).
 */
public class GuildScreen extends Screen {

    // ── Палитра ───────────────────────────────────────────────────────────
    private static final int BG      = 0xCC0A0A0A;   // почти чёрный полупрозрачный
    /**
     * Sidebar tint covering the whole left strip, two pixels wider than TAB_W so it reaches the
     * divider line drawn at px + TAB_W + 2.
     */
    private static final int SIDEBAR_BG = 0xE0151520;
    /**
     * Fill for a tab that is neither selected (0xFF225522) nor hovered (0xFF2A2A2A).
     */
    private static final int TAB_BG     = 0xFF1A1A1A;  // фон неактивной вкладки
    /**
     * One-pixel outer frame color, drawn on all four panel edges after the sidebar so the frame
     * stays on top of it.
     */
    private static final int BORDER   = 0xFF555555;
    private static final int SIDEBAR_LINE = 0xFF3A3A55;
    /**
     * Accent strip drawn on the rightmost two pixels of the selected tab.
     */
    private static final int SELECTED  = 0xFF55FF55;  // зелёный акцент

    /**
     * Sidebar width in pixels; contentW, the content origin in render, the footer x in
     * rebuildButtons and the tab hit box in m_6375_ all derive from it, so changing it moves every
     * content coordinate.
     */
    private static final int TAB_W   = 90;

    /**
     * Fixed at construction; when true every tab list ends with Группа and the footer buttons
     * depend on party state.
     */
    private final boolean showPartyTab;
    /**
     * Tab keys for the current guild state, chosen in rebuildButtons; render and m_6375_ compare
     * these exact strings and getTabIcon maps them to labels, so a renamed key must change in all
     * of those places.
     */
    private String[] currentTabs;

    /**
     * Index into currentTabs; rebuildButtons clamps it whenever the list shrinks.
     */
    private int selectedTab = 0;
    /**
     * Incremented in m_86600_ and reset to 0 on typing, Backspace or focusing; a field cursor is
     * drawn while cursorBlink % 30 < 15, so it shows for the first 15 counts of every 30 and is
     * visible right after a keystroke.
     */
    private int cursorBlink  = 0;

    private boolean lastGuildWasNonNull = false;

    // Поля ввода — вкладка "Создать"
    private String  createName       = "";
    /**
     * Each input is a string plus a focus flag; the flag picks the box shade, hides the
     * placeholder, draws the cursor, and routes keys and characters in m_7933_ and m_5534_.
     */
    private boolean createFieldFocused = false;

    // Поле ввода — вкладка "Управление"
    private String  renameName       = "";
    private boolean renameFieldFocused = false;

    // Поле ввода — вкладка "Участники" (приглашение)
    private String  inviteName       =  "";
    private boolean inviteFieldFocused = false;

    // Поле ввода — вкладка "Участники" (исключение)
    private String  kickName         =  "";
    /**
     * Focusing the invite box clears this flag and the reverse, so at most one of the two
     * members-tab fields is active.
     */
    private boolean kickFieldFocused  = false;

    // Поля ввода — вкладка "Группа"
    private String  partyInviteName  = "";
    /**
     * Shared by the no-party and in-party layouts of the Группа tab, so typed text and focus carry
     * over if the party state changes while the screen is open.
     */
    private boolean partyInviteFieldFocused = false;
    private String  partyRenameName  = "";
    private boolean partyRenameFieldFocused = false;
    private String  partyKickName    = "";
    private boolean partyKickFieldFocused  = false;

    /**
     * showPartyTab decides whether the Группа tab is offered in every state.
     */
    public GuildScreen(boolean showPartyTab) {
        super(Component.m_237113_("Гильдия"));
        this.showPartyTab = showPartyTab;
    }

    /**
     * Builds currentTabs and the footer before any input arrives; m_6375_ indexes currentTabs
     * without rebuilding it first, so it must not be null by then.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        rebuildButtons();
    }

    /**
     * Maps a tab key to its sidebar label with a leading symbol; an unknown key is shown
     * unchanged.
     */
    private String getTabIcon(String tab) {
        return switch (tab) {
            case "Инфо" -> "⚔ Инфо";
            case "Участники" -> "♟ Участники";
            case "Управление" -> "⚙ Управление";
            case "Создать" -> "✉ Создать";
            case "Группа" -> "⚑ Группа";
            default -> tab;
        };
    }

    /**
     * Paints three overlapping rectangles: one inset a pixel left and right at full height, one
     * inset a pixel top and bottom at full width, and the interior, so only the four corner pixels
     * are left uncovered.
     */
    private void fillRounded(GuiGraphics g, int x, int y, int w, int h, int color) {
        // простая имитация скруглённых углов
        g.m_280509_(x + 1, y,     x + w - 1, y + h,     color);
        g.m_280509_(x,     y + 1, x + w,     y + h - 1, color);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, color);
    }

    /**
     * Recomputes the tab list and registers the footer buttons, after m_169413_ runs. It is called
     * from init, at the start of every frame from render, on tab and field clicks, and from most
     * button actions, so the tabs follow guild and ownership changes within a frame.
     */
    private void rebuildButtons() {
        m_169413_();
        Guild guild = getGuild();
        if (showPartyTab) {
            if (guild == null) {
                currentTabs = new String[]{"Создать", "Группа"};
            } else if (guild.isOwner(Minecraft.m_91087_().f_91074_.m_20148_())) {
                currentTabs = new String[]{"Инфо", "Участники", "Управление", "Группа"};
            } else {
                currentTabs = new String[]{"Инфо", "Участники", "Группа"};
            }
        } else if (guild == null) {
            currentTabs = new String[]{"Создать"};
        } else if (guild.isOwner(Minecraft.m_91087_().f_91074_.m_20148_())) {
            currentTabs = new String[]{"Инфо", "Участники", "Управление"};
        } else {
            currentTabs = new String[]{"Инфо", "Участники"};
        }
        // Keeps the selection in range. Example: an owner on Группа (index 3 of four) who loses
        // the guild gets {Создать, Группа}, and min(3, 1) keeps Группа selected; without the party
        // tab, Управление at index 2 falls to index 1, Участники, after ownership is lost.
        selectedTab = Math.min(selectedTab, currentTabs.length - 1);

        // Panel is at most 480 wide and leaves 10 px each side on narrow screens; with f_96543_ =
        // 400, panelW = 380, px = 10 and contentX = 104. render and m_6375_ repeat these formulas,
        // and all three must agree.
        int panelW   = Math.min(480, f_96543_ - 20);
        int px       = (f_96543_ - panelW) / 2;
        int contentX = px + TAB_W + 4;

        // The footer row is 16 px tall and starts 24 px above f_96544_, so it ends 8 px above that
        // edge, 4 px inside the panel bottom at f_96544_ - 4.
        int btnY = f_96544_ - 16 - 8;
        // Two footer buttons share the content width with a 4 px gap; with contentW 282, halfW is
        // 139 and the second button starts at contentX + 143.
        int halfW = contentW() / 2 - 2;

        // On Группа the footer depends on party state: create plus close without a party,
        // otherwise disband for the leader or leave for others, plus close.
        if (showPartyTab && currentTabs[selectedTab].equals("Группа")) {
            // A null f_91074_ is treated as having no party.
            Party party = Minecraft.m_91087_().f_91074_ != null ? PartyManager.getPlayerParty(Minecraft.m_91087_().f_91074_.m_20148_()) : null;
            if (party == null) {
                m_142416_(Button.m_253074_(
                    Component.m_237113_("§a✔ Создать группу"),
                    b -> {
                        if (Minecraft.m_91087_().f_91074_ != null) {
                            // The party is created with the fixed name "Party"; the in-party
                            // layout of this tab offers renameParty to change it.
                            PartyNetwork.createParty(Minecraft.m_91087_().f_91074_, "Party");
                        }
                        // Rebuilds from whatever PartyManager reports right now; render rebuilds
                        // again every frame, so a later change also swaps the footer.
                        rebuildButtons();
                    }
                ).m_252794_(contentX, btnY).m_253046_(halfW, 16).m_253136_());

                m_142416_(Button.m_253074_(
                    Component.m_237113_("Закрыть"),
                    b -> Minecraft.m_91087_().m_91152_(null)
                ).m_252794_(contentX + halfW + 4, btnY).m_253046_(halfW, 16).m_253136_());
            } else {
                // Leader gets disband, anyone else leave; both rebuild immediately after sending.
                if (party.isLeader(Minecraft.m_91087_().f_91074_.m_20148_())) {
                    m_142416_(Button.m_253074_(
                        Component.m_237113_("§c✖ Распустить"),
                        b -> {
                            PartyNetwork.disbandParty();
                            rebuildButtons();
                        }
                    ).m_252794_(contentX, btnY).m_253046_(halfW, 16).m_253136_());
                } else {
                    m_142416_(Button.m_253074_(
                        Component.m_237113_("§cПокинуть"),
                        b -> {
                            PartyNetwork.leaveParty();
                            rebuildButtons();
                        }
                    ).m_252794_(contentX, btnY).m_253046_(halfW, 16).m_253136_());
                }
                m_142416_(Button.m_253074_(
                    Component.m_237113_("Закрыть"),
                    b -> Minecraft.m_91087_().m_91152_(null)
                ).m_252794_(contentX + halfW + 4, btnY).m_253046_(halfW, 16).m_253136_());
            }
        } else {
            // Other tabs get only a right-aligned close button: its 80 px width ends exactly at
            // contentX + contentW().
            m_142416_(Button.m_253074_(
                Component.m_237113_("Закрыть"),
                b -> Minecraft.m_91087_().m_91152_(null)
            ).m_252794_(contentX + contentW() - 80, btnY).m_253046_(80, 16).m_253136_());
        }
    }

    /**
     * Content width right of the sidebar: panelW minus TAB_W minus 8, so 382 for a 480 px panel.
     */
    private int contentW() {
        int panelW = Math.min(480, f_96543_ - 20);
        return panelW - TAB_W - 8;
    }

    /**
     * Guild shown on screen; null selects the no-guild tab lists and hides the guild tabs'
     * content.
     */
    private Guild getGuild() {
        return GuildManager.getClientGuild();
    }

    // ── Отрисовка ─────────────────────────────────────────────────────────
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // Widgets are rebuilt every frame: m_169413_ runs, rebuildButtons re-adds the footer, and
        // the tab renderer below registers its own buttons through m_142416_, so each button's
        // lambda captures this frame's state and lists.
        m_169413_();
        rebuildButtons();
        m_280273_(g);

        // Same panel geometry as rebuildButtons and m_6375_; topY and botY leave 4 px above and
        // below the panel.
        int panelW   = Math.min(480, f_96543_ - 20);
        int px       = (f_96543_ - panelW) / 2;
        int topY     = 4;
        int botY     = f_96544_ - 4;

        // Тень-подложка под панелью
        g.m_280509_(px + 2, topY + 2, px + panelW + 2, botY + 2, 0x60000000);

        // ── Основной фон — мягкий градиент ─────────────────────────────────
        // Верхняя часть чуть светлее, нижняя темнее
        g.m_280509_(px, topY, px + panelW, botY, BG);
        // Лёгкий градиент по высоте
        int gradSteps = 5;
        // Integer band height; the last band runs to botY to absorb the remainder. With f_96544_ =
        // 240 the span is 232, gradH is 46, and the fifth band covers 46 + 2 px.
        int gradH     = (botY - topY) / gradSteps;
        // One color per band, indexed by i, so the array length must equal gradSteps.
        int[] gradColors = { 0xCC0D0D15, 0xCC0C0C12, 0xCC0B0B0F, 0xCC0A0A0C, BG };
        for (int i = 0; i < gradSteps; i++) {
            int gy1 = topY + i * gradH;
            int gy2 = (i == gradSteps - 1) ? botY : gy1 + gradH;
            g.m_280509_(px, gy1, px + panelW, gy2, gradColors[i]);
        }

        // ── Левый сайдбар — чуть ярче основной панели ──────────────────────
        g.m_280509_(px, topY, px + TAB_W + 2, botY, SIDEBAR_BG);
        // Вертикальная линия-разделитель между сайдбаром и контентом
        g.m_280509_(px + TAB_W + 2, topY, px + TAB_W + 3, botY, SIDEBAR_LINE);

        // ── Внешняя рамка — 1px ────────────────────────────────────────────
        int borderColor = BORDER;
        g.m_280509_(px,             topY,     px + panelW,  topY + 1,  borderColor); // верх
        g.m_280509_(px,             botY - 1, px + panelW,  botY,      borderColor); // низ
        g.m_280509_(px,             topY,     px + 1,       botY,      borderColor); // левый
        g.m_280509_(px + panelW-1,  topY,     px + panelW,  botY,      borderColor); // правый

        // ── Вкладки ─────────────────────────────────────────────────────────
        for (int i = 0; i < currentTabs.length; i++) {
            // Tabs are 18 px tall at a 20 px pitch starting at topY + 2; tab i spans 6 + 20i to
            // that plus 18, e.g. 46 to 64 for i = 2. m_6375_ uses the same box, with inclusive
            // bounds, for hits.
            int tx  = px;
            int ty  = topY + 2 + i * 20;
            boolean sel = (i == selectedTab);
            boolean hov = mx >= tx && mx <= tx+TAB_W && my >= ty && my <= ty+18;

            // Selection wins over hover, so a hovered selected tab keeps its green fill and gets
            // no hover underline.
            int bg = sel ? 0xFF225522 : (hov ? 0xFF2A2A2A : TAB_BG);
            g.m_280509_(tx + 1, ty, tx + TAB_W, ty + 18, bg);

            if (sel) {
                // Правый зелёный бордюр выбранной вкладки
                g.m_280509_(tx + TAB_W - 2, ty, tx + TAB_W, ty + 18, SELECTED);
            }

            String displayTab = getTabIcon(currentTabs[i]);
            // The x argument is the tab's midpoint, TAB_W / 2 = 45 px from px; §a and §7 are
            // Minecraft color codes for the selected and idle labels.
            g.m_280137_(f_96547_, (sel ? "§a" : "§7") + displayTab,
                    tx + TAB_W / 2, ty + 5, 0xFFFFFF);

            if (hov && !sel) {
                // Нижняя линия hover
                g.m_280509_(tx + 2, ty + 17, tx + TAB_W, ty + 18, 0x80FFFFFF);
            }
        }

        // ── Контент ──────────────────────────────────────────────────────────
        g.m_280588_(px + TAB_W + 2, topY + 1, px + panelW - 1, botY - 1);
        // Content origin sits 6 px right of px + TAB_W and 8 px below topY; every field y in
        // m_6375_ starts from this same topY + 8.
        int cx = px + TAB_W + 6;
        int cy = topY + 8;
        int cw = panelW - TAB_W - 12;

        Guild guild = getGuild();
        // Создать and Группа render without a guild; the other three need one and draw nothing
        // when getGuild returns null.
        String tab = currentTabs[selectedTab];

        if (tab.equals("Создать")) {
            renderCreateTab(g, cx, cy, cw, mx, my);
        } else if (tab.equals("Группа")) {
            renderPartyTab(g, cx, cy, cw, mx, my);
        } else if (guild != null) {
            switch (tab) {
                case "Инфо" -> renderInfoTab(g, cx, cy, cw, mx, my, guild);
                case "Участники" -> renderMembersTab(g, cx, cy, cw, mx, my, guild);
                case "Управление" -> renderManageTab(g, cx, cy, cw, mx, my, guild);
            }
        }

        // Pairs with the m_280588_ call above it, so it runs once after whichever content renderer
        // ran.
        g.m_280618_();
        // super.m_88315_ runs after all of the panel and content drawing.
        super.m_88315_(g, mx, my, pt);
    }


    // ── Вкладка: Создать ─────────────────────────────────────────────────
    private void renderCreateTab(GuiGraphics g, int x, int y, int w, int mx, int my) {
        // Offsets 16, 16 and 12 put the name box at topY + 8 + 44 = 56; m_6375_ hard-codes the
        // same sum for its hit test, so changing one requires changing the other.
        g.m_280056_(f_96547_, "§6⚔ §eСоздание гильдии", x, y, 0xFFFFFF, true);
        y += 16;
        g.m_280488_(f_96547_, "§7Стоимость: §a" + GuildManager.getCreateCost() + " изумрудов",
                x, y, 0xAAAAAA);
        y += 16;

        g.m_280056_(f_96547_, "§eНазвание:", x, y, 0xFFFFFF, true);
        y += 12;
        // Поле ввода
        g.m_280509_(x, y, x + 200, y + 14, createFieldFocused ? 0xFF333333 : 0xFF222222);
        // Placeholder shows only while the name is empty and unfocused; a focused empty field
        // shows a blank box with the cursor.
        String disp = createName.isEmpty() && !createFieldFocused
                ? "§7Введите название..." : createName;
        g.m_280488_(f_96547_, disp, x + 4, y + 3,
                createName.isEmpty() && !createFieldFocused ? 0xFF666666 : 0xFFFFFF);
        // Cursor sits just after the text, at x + 4 plus the width f_96547_.m_92895_ reports for
        // createName.
        if (createFieldFocused && cursorBlink % 30 < 15) {
            int cx = x + 4 + f_96547_.m_92895_(createName);
            g.m_280509_(cx, y+2, cx+1, y+12, 0xFF00FF00);
        }
        y += 20;

        // Registered during rendering, so this button exists only while this tab is drawn and is
        // replaced on every frame.
        m_142416_(Button.m_253074_(Component.m_237113_("§a✔ Создать гильдию"),
                b -> {
                    // An empty name sends nothing; a sent name is cleared and unfocused
                    // immediately, whatever the outcome.
                    if (!createName.isEmpty()) {
                        GuildNetwork.sendCreate(createName);
                        createName      = "";
                        createFieldFocused = false;
                    }
                }).m_252794_(x, y).m_253046_(140, 18).m_253136_());
    }

    // ── Вкладка: Инфо ────────────────────────────────────────────────────
    private void renderInfoTab(GuiGraphics g, int x, int y, int w, int mx, int my, Guild guild) {
        // Badge block behind the first character of the guild name.
        g.m_280509_(x, y+1, x+10, y+9, 0xFFCC9900);
        g.m_280056_(f_96547_, String.valueOf(guild.getName().charAt(0)),
                x+2, y+1, 0xFFFFFFFF, true);
        g.m_280056_(f_96547_, "§6⚔ §e" + guild.getName(), x+14, y, 0xFFFFFF, true);
        y += 16;

        g.m_280488_(f_96547_, "§7Участников: §f" + guild.getSize(), x, y, 0xAAAAAA);
        y += 12;
        // Owner name uses getMemberName, so it falls back to the short UUID form when no server
        // player matches.
        g.m_280488_(f_96547_, "§7Владелец: §e" + getMemberName(guild.getOwner()), x, y, 0xAAAAAA);
        y += 12;
        g.m_280488_(f_96547_, "§7ID: §7" + guild.getGuildId(), x, y, 0x666666);
        y += 14;

        g.m_280509_(x, y, x+w, y+1, 0xFF3A3A55);
        y += 4;
        g.m_280056_(f_96547_, "§eУчастники:", x, y, 0xFFFFFF, true);
        y += 12;

        int memberIdx = 0;
        // One 11 px row per member in getMembers order, with a faint stripe on odd rows.
        for (UUID memberId : guild.getMembers()) {
            // Чередующийся фон строк
            if (memberIdx % 2 == 1) {
                g.m_280509_(x + 2, y - 1, x + w - 2, y + 10, 0x15FFFFFF);
            }
            String name   = getMemberName(memberId);
            String prefix = guild.isOwner(memberId) ? "§e★ " : "§7  ";
            // Индикатор онлайн — цветной квадрат перед именем
            boolean isOnline = GuildManager.getClientOnlineIds().contains(memberId.toString());
            // Online state comes from getClientOnlineIds checked against memberId.toString(), so
            // that collection must hold UUIDs in that same string form; green when found, grey
            // otherwise.
            g.m_280509_(x + 4, y + 2, x + 9, y + 7, isOnline ? 0xFF55FF55 : 0xFF888888);
            g.m_280488_(f_96547_, prefix + name, x + 14, y, 0xFFFFFF);
            y += 11;
            memberIdx++;
        }

        // Кнопка покинуть (не для владельца)
        Minecraft mc = Minecraft.m_91087_();
        // Owners get no leave button; rebuildButtons gives them the Управление tab instead.
        if (!guild.isOwner(mc.f_91074_.m_20148_())) {
            y += 8;
            m_142416_(Button.m_253074_(Component.m_237113_("§cПокинуть гильдию"),
                    b -> { GuildNetwork.sendLeave(); rebuildButtons(); })
                    .m_252794_(x, y).m_253046_(120, 18).m_253136_());
        }
    }

    // ── Вкладка: Участники ───────────────────────────────────────────────
    private void renderMembersTab(GuiGraphics g, int x, int y, int w, int mx, int my,
                                  Guild guild) {
        // The member list is shown to everyone; pending invites and the invite and kick fields
        // only to the owner, which is also the only case m_6375_ tests those fields.
        Minecraft mc = Minecraft.m_91087_();
        boolean isOwner = guild.isOwner(mc.f_91074_.m_20148_());

        g.m_280056_(f_96547_, "§6⚔ §eУчастники (" + guild.getSize() + ")", x, y, 0xFFFFFF, true);
        y += 16;

        int memberIdx = 0;
        // Rows are 11 px each, so the list ends at topY + 28 + 11 * getSize(); m_6375_ relies on
        // getSize() matching the number of rows drawn here.
        for (UUID memberId : guild.getMembers()) {
            if (memberIdx % 2 == 1)
                g.m_280509_(x + 2, y - 1, x + w - 2, y + 10, 0x15FFFFFF);
            String name   = getMemberName(memberId);
            String prefix = guild.isOwner(memberId) ? "§e★ " : "§7  ";
            boolean online = GuildManager.getClientOnlineIds().contains(memberId.toString());
            g.m_280509_(x + 4, y + 2, x + 9, y + 7, online ? 0xFF55FF55 : 0xFF888888);
            g.m_280488_(f_96547_, prefix + name, x + 14, y, 0xFFFFFF);
            y += 11;
            memberIdx++;
        }

        if (isOwner) {
            // Ожидающие приглашения (pending)
            List<String> inviteNames = GuildManager.getClientPendingInviteNames();
            // Used as parallel lists: row i shows name i and its revoke button sends UUID i, so
            // both must share order and the UUID list must be at least as long as the name list.
            List<String> inviteUUIDs = GuildManager.getClientPendingInviteUUIDs();
            if (!inviteNames.isEmpty()) {
                y += 4;
                g.m_280509_(x, y, x+w, y+1, 0xFF3A3A55);
                y += 4;
                g.m_280056_(f_96547_, "§eОжидающие:", x, y, 0xFFFFFF, true);
                y += 12;
                // Each pending row adds 11 px; with the separator block (4 + 4 + 12) this is the
                // 20 + 11 * count that m_6375_ adds.
                for (int i = 0; i < inviteNames.size(); i++) {
                    final String invName = inviteNames.get(i);
                    g.m_280488_(f_96547_, "§7  " + invName, x + 4, y, 0xFFFFFF);
                    // Copy of i for the lambda; it indexes the inviteUUIDs list captured on this
                    // frame.
                    final int idx = i;
                    // 60x10 button flush with the right of the content width, one pixel above the
                    // row text.
                    m_142416_(Button.m_253074_(Component.m_237113_("§cОтозвать"), b -> {
                        GuildNetwork.sendRevokeInvite(inviteUUIDs.get(idx));
                        rebuildButtons();
                    }).m_252794_(x + w - 60, y - 1).m_253046_(60, 10).m_253136_());
                    y += 11;
                }
            }

            // ── Приглашение (только овнер) ────────────────────────
            y += 4;
            // Separator, label and 12 px gap: 20 px before the invite box, matching the 4 + 4 + 12
            // added in m_6375_.
            g.m_280509_(x, y, x+w, y+1, 0xFF3A3A55);
            y += 4;
            g.m_280056_(f_96547_, "§eПригласить (имя):", x, y, 0xFFFFFF, true);
            y += 12;
            g.m_280509_(x, y, x+140, y+14,
                    inviteFieldFocused ? 0xFF333333 : 0xFF222222);
            String invDisp = inviteName.isEmpty() && !inviteFieldFocused
                    ? "§7Имя..." : inviteName;
            g.m_280488_(f_96547_, invDisp, x+4, y+3,
                    inviteName.isEmpty() && !inviteFieldFocused ? 0xFF666666 : 0xFFFFFF);
            if (inviteFieldFocused && cursorBlink % 30 < 15) {
                int cx = x + 4 + f_96547_.m_92895_(inviteName);
                g.m_280509_(cx, y+2, cx+1, y+12, 0xFF00FF00);
            }
            // Sends and clears a non-empty name; rebuildButtons runs either way.
            m_142416_(Button.m_253074_(Component.m_237113_("§aПригласить"), b -> {
                if (!inviteName.isEmpty()) {
                    GuildNetwork.sendInvite(inviteName);
                    inviteName         = "";
                    inviteFieldFocused = false;
                }
                rebuildButtons(); // обновить список ожидающих
            }).m_252794_(x + 144, y).m_253046_(70, 14).m_253136_());
            // 20 px after the invite box plus the 12 px label below puts the kick box 32 px lower,
            // the invY + 20 + 12 used in m_6375_.
            y += 20;

            // ── Кикнуть ──────────────────────────────────────────────
            g.m_280056_(f_96547_, "§cКикать (имя):", x, y, 0xFFFFFF, true);
            y += 12;
            g.m_280509_(x, y, x+140, y+14,
                    kickFieldFocused ? 0xFF333333 : 0xFF222222);
            String kickDisp = kickName.isEmpty() && !kickFieldFocused
                    ? "§7Имя..." : kickName;
            g.m_280488_(f_96547_, kickDisp, x+4, y+3,
                    kickName.isEmpty() && !kickFieldFocused ? 0xFF666666 : 0xFFFFFF);
            if (kickFieldFocused && cursorBlink % 30 < 15) {
                int cx = x + 4 + f_96547_.m_92895_(kickName);
                // The kick cursor is drawn red instead of green.
                g.m_280509_(cx, y+2, cx+1, y+12, 0xFFFF5555);
            }
            m_142416_(Button.m_253074_(Component.m_237113_("§cКикнуть"), b -> {
                if (!kickName.isEmpty()) {
                    GuildNetwork.sendKick(kickName);
                    kickName         = "";
                    kickFieldFocused = false;
                }
                rebuildButtons();
            }).m_252794_(x + 144, y).m_253046_(70, 14).m_253136_());
        }
    }

    // ── Вкладка: Управление ──────────────────────────────────────────────
    private void renderManageTab(GuiGraphics g, int x, int y, int w, int mx, int my,
                                 Guild guild) {
        // Reached only by owners, since rebuildButtons lists Управление only when isOwner is true.
        g.m_280056_(f_96547_, "§6⚔ §eУправление гильдией", x, y, 0xFFFFFF, true);
        y += 16;

        // Переименование
        g.m_280056_(f_96547_, "§eНазвание:", x, y, 0xFFFFFF, true);
        y += 12;
        // Rename box at topY + 8 + 16 + 12 = topY + 36, the fieldY tested in m_6375_.
        g.m_280509_(x, y, x+200, y+14,
                renameFieldFocused ? 0xFF333333 : 0xFF222222);
        // With nothing typed and no focus the current guild name appears in grey as a hint; it is
        // never sent, because an empty renameName skips sendRename.
        String renDisp = renameName.isEmpty() && !renameFieldFocused
                ? "§7" + guild.getName() : renameName;
        g.m_280488_(f_96547_, renDisp, x+4, y+3,
                renameName.isEmpty() && !renameFieldFocused ? 0xFF666666 : 0xFFFFFF);
        if (renameFieldFocused && cursorBlink % 30 < 15) {
            int cx = x + 4 + f_96547_.m_92895_(renameName);
            g.m_280509_(cx, y+2, cx+1, y+12, 0xFF00FF00);
        }
        y += 20;

        m_142416_(Button.m_253074_(Component.m_237113_("§eПереименовать"),
                b -> {
                    if (!renameName.isEmpty()) {
                        GuildNetwork.sendRename(renameName);
                        renameName       = "";
                        renameFieldFocused = false;
                    }
                    rebuildButtons();
                }).m_252794_(x, y).m_253046_(120, 18).m_253136_());
        y += 24;

        // Опасная зона
        g.m_280056_(f_96547_, "§c☠ Опасная зона", x, y, 0xFFFFFF, true);
        y += 14;

        // Sends without a local rebuild; the rebuild at the start of the next frame switches to
        // the no-guild tabs once getGuild returns null.
        m_142416_(Button.m_253074_(Component.m_237113_("§cРаспустить гильдию"),
                b -> {
                    GuildNetwork.sendDisband();
                }).m_252794_(x, y).m_253046_(140, 18).m_253136_());
    }

    // ── Вкладка: Группа ──────────────────────────────────────────────────
    private void renderPartyTab(GuiGraphics g, int x, int y, int w, int mx, int my) {
        Minecraft mc = Minecraft.m_91087_();
        // Draws nothing while f_91074_ is null.
        if (mc.f_91074_ == null) return;
        Party party = PartyManager.getPlayerParty(mc.f_91074_.m_20148_());
        
        // Without a party only the invite field is shown, at topY + 8 + 16 + 12 = 40, the invY
        // m_6375_ tests for this case.
        if (party == null) {
            g.m_280488_(f_96547_, "§7Вы не в группе.", x, y, 0xAAAAAA);
            y += 16;
            
            g.m_280056_(f_96547_, "§eПриглашение (имя):", x, y, 0xFFFFFF, true);
            y += 12;
            // Local copy of the focus flag so the box shade, placeholder and cursor all use one
            // value.
            boolean focused = partyInviteFieldFocused;
            g.m_280509_(x, y, x+140, y+14, focused ? 0xFF333333 : 0xFF222222);
            String disp = partyInviteName.isEmpty() && !focused ? "§7Имя..." : partyInviteName;
            g.m_280488_(f_96547_, disp, x+4, y+3, (partyInviteName.isEmpty() && !focused) ? 0xFF666666 : 0xFFFFFF);
            if (focused && cursorBlink % 30 < 15) {
                int cx = x + 4 + f_96547_.m_92895_(partyInviteName);
                g.m_280509_(cx, y+2, cx+1, y+12, 0xFF00FF00);
            }
            m_142416_(Button.m_253074_(Component.m_237113_("§aПригласить"), b -> {
                if (!partyInviteName.isEmpty()) {
                    PartyNetwork.invitePlayer(partyInviteName);
                    partyInviteName = "";
                    partyInviteFieldFocused = false;
                }
                rebuildButtons();
            }).m_252794_(x + 144, y).m_253046_(70, 14).m_253136_());
            // Early return skips the in-party layout; the invite button above is the only one
            // added in this state.
            return;
        }
        
        g.m_280056_(f_96547_, "§eГруппа: §f" + party.getName(), x, y, 0xFFFFFF, true);
        y += 14;
        g.m_280488_(f_96547_, "§7Участники:", x, y, 0xAAAAAA);
        y += 12;

        // Rows are 11 px in getMembers order with a star for the leader; m_6375_ places the fields
        // below using getSize(). For a party of 2 the rename box starts at y 76 with topY = 4, the
        // invite box at 108 and the kick box at 142.
        for (UUID memberId : party.getMembers()) {
            String memberName = getMemberName(memberId);
            String prefix = party.isLeader(memberId) ? "§e★ " : "§7  ";
            g.m_280488_(f_96547_, prefix + memberName, x + 4, y, 0xFFFFFF);
            y += 11;
        }

        y += 4;
        g.m_280056_(f_96547_, "§eНазвание:", x, y, 0xFFFFFF, true);
        y += 12;
        boolean renameFocused = partyRenameFieldFocused;
        g.m_280509_(x, y, x+140, y+14, renameFocused ? 0xFF333333 : 0xFF222222);
        // Current party name as a grey hint while empty and unfocused; an empty field sends
        // nothing.
        String renameDisp = partyRenameName.isEmpty() && !renameFocused ? "§7" + party.getName() : partyRenameName;
        g.m_280488_(f_96547_, renameDisp, x+4, y+3, (partyRenameName.isEmpty() && !renameFocused) ? 0xFF666666 : 0xFFFFFF);
        if (renameFocused && cursorBlink % 30 < 15) {
            int cx = x + 4 + f_96547_.m_92895_(partyRenameName);
            g.m_280509_(cx, y+2, cx+1, y+12, 0xFF00FF00);
        }
        m_142416_(Button.m_253074_(Component.m_237113_("§eПереименовать"), b -> {
            if (!partyRenameName.isEmpty()) {
                PartyNetwork.renameParty(partyRenameName);
                partyRenameName = "";
                partyRenameFieldFocused = false;
            }
            rebuildButtons();
        }).m_252794_(x + 144, y).m_253046_(90, 14).m_253136_());
        // 20 px after the rename box plus the 12 px label puts the invite box at renameY + 32.
        y += 20;

        g.m_280056_(f_96547_, "§eПриглашение (имя):", x, y, 0xFFFFFF, true);
        y += 12;
        boolean invFocused = partyInviteFieldFocused;
        g.m_280509_(x, y, x+140, y+14, invFocused ? 0xFF333333 : 0xFF222222);
        String invDisp = partyInviteName.isEmpty() && !invFocused ? "§7Имя..." : partyInviteName;
        g.m_280488_(f_96547_, invDisp, x+4, y+3, (partyInviteName.isEmpty() && !invFocused) ? 0xFF666666 : 0xFFFFFF);
        if (invFocused && cursorBlink % 30 < 15) {
            int cx = x + 4 + f_96547_.m_92895_(partyInviteName);
            g.m_280509_(cx, y+2, cx+1, y+12, 0xFF00FF00);
        }
        m_142416_(Button.m_253074_(Component.m_237113_("§aПригласить"), b -> {
            if (!partyInviteName.isEmpty()) {
                PartyNetwork.invitePlayer(partyInviteName);
                partyInviteName = "";
                partyInviteFieldFocused = false;
            }
            rebuildButtons();
        }).m_252794_(x + 144, y).m_253046_(70, 14).m_253136_());

        // Kick section is only for the leader and sits 22 px below the invite box instead of 20;
        // m_6375_ uses invY + 22 + 12 to match.
        if (party.isLeader(mc.f_91074_.m_20148_())) {
            y += 22;
            g.m_280056_(f_96547_, "§cКикать (имя):", x, y, 0xFFFFFF, true);
            y += 12;
            boolean kickFocused = partyKickFieldFocused;
            g.m_280509_(x, y, x+140, y+14, kickFocused ? 0xFF333333 : 0xFF222222);
            String kickDisp = partyKickName.isEmpty() && !kickFocused ? "§7Имя..." : partyKickName;
            g.m_280488_(f_96547_, kickDisp, x+4, y+3, (partyKickName.isEmpty() && !kickFocused) ? 0xFF666666 : 0xFFFFFF);
            if (kickFocused && cursorBlink % 30 < 15) {
                int cx = x + 4 + f_96547_.m_92895_(partyKickName);
                g.m_280509_(cx, y+2, cx+1, y+12, 0xFFFF5555);
            }
            m_142416_(Button.m_253074_(Component.m_237113_("§cКикнуть"), b -> {
                if (!partyKickName.isEmpty()) {
                    PartyNetwork.kickPlayer(partyKickName);
                    partyKickName = "";
                    partyKickFieldFocused = false;
                }
                rebuildButtons();
            }).m_252794_(x + 144, y).m_253046_(70, 14).m_253136_());
        }
    }

    /**
     * Looks the name up in the integrated server's player list when there is one (the client
     * level has no server). Otherwise it falls back to the first 8 characters of the UUID string,
     * which is the first hyphen-separated group. Offline members always show this short form.
     */
    private String getMemberName(UUID uuid) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            ServerPlayer player = server.m_6846_().m_11259_(uuid);
            if (player != null) return player.m_7755_().getString();
        }
        return uuid.toString().substring(0, 8);
    }

    // ── Обработка кликов ─────────────────────────────────────────────────
    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only button 0 is handled here; any other button goes straight to super.
        if (button != 0) return super.m_6375_(mx, my, button);

        // Must equal render's geometry or clicks miss what is drawn.
        int panelW = Math.min(480, f_96543_ - 20);
        int px     = (f_96543_ - panelW) / 2;
        int topY   = 4;

        // Клики по вкладкам
        for (int i = 0; i < currentTabs.length; i++) {
            // Same box as render's hover test; bounds are inclusive, so a click on ty + 18 still
            // hits.
            int ty = topY + 2 + i * 20;
            if (mx >= px && mx <= px + TAB_W && my >= ty && my <= ty + 18) {
                selectedTab = i;
                cursorBlink  = 0;
                // Switching tabs drops focus from every field but keeps their text, so a
                // half-typed name reappears on return.
                resetFields();
                rebuildButtons();
                return true;
            }
        }

        // Клики по полям ввода
        int contentX = px + TAB_W + 6;
        // Only fields of the selected tab are tested; each y rebuilds the renderer's running
        // offset from the same constants, starting at topY + 8.
        String tab = currentTabs[selectedTab];

        if (tab.equals("Создать")) {
            // topY + 8 + 16 + 16 + 12 = 56, the top of the create box; 200 is the box width drawn.
            int fieldY = topY + 8 + 16 + 16 + 12;
            if (my >= fieldY && my <= fieldY + 14 && mx >= contentX && mx <= contentX + 200) {
                createFieldFocused = true;
                cursorBlink        = 0;
                rebuildButtons();
                return true;
            }
        } else if (tab.equals("Участники")) {
            // Fields exist only for the owner, so a non-owner's click falls through to super.
            Guild guild = getGuild();
            if (guild != null && guild.isOwner(Minecraft.m_91087_().f_91074_.m_20148_())) {
                // Height of the member list, e.g. 3 members: 4 + 8 + 16 + 33 = 61.
                int invY = topY + 8 + 16 + guild.getSize() * 11;
                // Сдвигаем ниже для строк ожидающих (если есть)
                int pendingCount = GuildManager.getClientPendingInviteNames().size();
                // With 1 pending invite: 61 + 20 + 11 = 92.
                if (pendingCount > 0) invY += 20 + pendingCount * 11; // разделитель + заголовок + строки
                // Then 92 + 20 = 112 is the top of the invite box, and the kick box sits at 112 +
                // 32 = 144.
                invY += 4 + 4 + 12; // разделитель + заголовок поля приглашения
                if (my >= invY && my <= invY + 14 && mx >= contentX && mx <= contentX + 140) {
                    inviteFieldFocused = true; kickFieldFocused = false;
                    cursorBlink        = 0;
                    rebuildButtons();
                    return true;
                }
                int kickY = invY + 20 + 12; // после поля приглашения
                if (my >= kickY && my <= kickY + 14 && mx >= contentX && mx <= contentX + 140) {
                    kickFieldFocused  = true; inviteFieldFocused = false;
                    cursorBlink       = 0;
                    rebuildButtons();
                    return true;
                }
            }
        } else if (tab.equals("Управление")) {
            // topY + 36, the rename box in renderManageTab.
            int fieldY = topY + 8 + 16 + 12;
            if (my >= fieldY && my <= fieldY+14 && mx >= contentX && mx <= contentX+200) {
                renameFieldFocused = true;
                cursorBlink        = 0;
                rebuildButtons();
                return true;
            }
        } else if (tab.equals("Группа")) {
            Minecraft mc = Minecraft.m_91087_();
            Party party = mc.f_91074_ != null ? PartyManager.getPlayerParty(mc.f_91074_.m_20148_()) : null;
            if (party == null) {
                // No party: the lone invite box at topY + 36 = 40.
                int invY = topY + 8 + 16 + 12;
                if (my >= invY && my <= invY + 14 && mx >= contentX && mx <= contentX + 140) {
                    partyInviteFieldFocused = true;
                    partyRenameFieldFocused = false;
                    partyKickFieldFocused = false;
                    cursorBlink = 0;
                    rebuildButtons();
                    return true;
                }
            } else {
                // Follows renderPartyTab's offsets from topY: 8 + 14 + 12, then 11 per member,
                // then 4 + 12; a party of 2 gives 76.
                int renameY = topY + 8 + 14 + 12 + party.getSize() * 11 + 4 + 12;
                if (my >= renameY && my <= renameY + 14 && mx >= contentX && mx <= contentX + 140) {
                    partyRenameFieldFocused = true;
                    partyInviteFieldFocused = false;
                    partyKickFieldFocused = false;
                    cursorBlink = 0;
                    rebuildButtons();
                    return true;
                }

                // Rename box plus the label below: 76 + 32 = 108 for a party of 2.
                int invY = renameY + 20 + 12;
                if (my >= invY && my <= invY + 14 && mx >= contentX && mx <= contentX + 140) {
                    partyInviteFieldFocused = true;
                    partyRenameFieldFocused = false;
                    partyKickFieldFocused = false;
                    cursorBlink = 0;
                    rebuildButtons();
                    return true;
                }

                if (party.isLeader(mc.f_91074_.m_20148_())) {
                    // 22 px gap plus label, as in renderPartyTab: 108 + 34 = 142.
                    int kickY = invY + 22 + 12;
                    if (my >= kickY && my <= kickY + 14 && mx >= contentX && mx <= contentX + 140) {
                        partyKickFieldFocused = true;
                        partyInviteFieldFocused = false;
                        partyRenameFieldFocused = false;
                        cursorBlink = 0;
                        rebuildButtons();
                        return true;
                    }
                }
            }
        }

        // A click elsewhere does not clear focus here; a field stays focused until Enter, another
        // field or a tab switch.
        return super.m_6375_(mx, my, button);
    }

    /**
     * Clears focus flags only; typed strings are kept.
     */
    private void resetFields() {
        createFieldFocused  = false;
        renameFieldFocused  = false;
        inviteFieldFocused  = false;
        kickFieldFocused    = false;
        partyInviteFieldFocused  = false;
        partyRenameFieldFocused  = false;
        partyKickFieldFocused   = false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape closes even while a field is focused.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { Minecraft.m_91087_().m_91152_(null); return true; }
        // J closes the screen only while no field is focused, so it can still be typed into
        // names.
        if (keyCode == GLFW.GLFW_KEY_J && !createFieldFocused && !renameFieldFocused && !inviteFieldFocused && !kickFieldFocused && !partyInviteFieldFocused && !partyRenameFieldFocused && !partyKickFieldFocused) { Minecraft.m_91087_().m_91152_(null); return true; }

        // Only Backspace and Enter are handled per field; characters arrive through m_5534_.
        // Backspace on an empty string changes nothing, and Enter or keypad Enter only drops
        // focus: sending happens in the tab buttons. Fields are tried in a fixed order, and the
        // first focused one consumes the key.
        if (createFieldFocused) {
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) { if (!createName.isEmpty()) createName = createName.substring(0, createName.length()-1); cursorBlink = 0; return true; }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { createFieldFocused = false; return true; }
        }
        if (renameFieldFocused) {
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) { if (!renameName.isEmpty()) renameName = renameName.substring(0, renameName.length()-1); cursorBlink = 0; return true; }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { renameFieldFocused = false; return true; }
        }
        if (inviteFieldFocused) {
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) { if (!inviteName.isEmpty()) inviteName = inviteName.substring(0, inviteName.length()-1); cursorBlink = 0; return true; }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { inviteFieldFocused = false; return true; }
        }
        if (kickFieldFocused) {
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) { if (!kickName.isEmpty()) kickName = kickName.substring(0, kickName.length()-1); cursorBlink = 0; return true; }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { kickFieldFocused= false; return true; }
        }
        if (partyInviteFieldFocused) {
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) { if (!partyInviteName.isEmpty()) partyInviteName = partyInviteName.substring(0, partyInviteName.length()-1); cursorBlink = 0; return true; }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { partyInviteFieldFocused = false; return true; }
        }
        if (partyRenameFieldFocused) {
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) { if (!partyRenameName.isEmpty()) partyRenameName = partyRenameName.substring(0, partyRenameName.length()-1); cursorBlink = 0; return true; }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { partyRenameFieldFocused = false; return true; }
        }
        if (partyKickFieldFocused) {
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) { if (!partyKickName.isEmpty()) partyKickName = partyKickName.substring(0, partyKickName.length()-1); cursorBlink = 0; return true; }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { partyKickFieldFocused = false; return true; }
        }
        // Any other key, including keys pressed while a field is focused, goes to super.
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Typed characters go to the first focused field in the listed order.
     */
    @Override
    public boolean m_5534_(char cp, int mods) {
        // Characters below 32 are control codes and are passed to super instead of being appended.
        if (cp < 32) return super.m_5534_(cp, mods);
        // Guild names cap at 24 characters, while the player name fields and the party name field
        // cap at 16. At the cap the character is dropped, but true is still returned so nothing
        // else receives it.
        if (createFieldFocused)  { if (createName.length() < 24) { createName += cp; cursorBlink = 0; }   return true; }
        if (renameFieldFocused)  { if (renameName.length() < 24) { renameName += cp; cursorBlink = 0; }   return true; }
        if (inviteFieldFocused)  { if (inviteName.length() < 16) { inviteName += cp; cursorBlink = 0; }   return true; }
        if (kickFieldFocused)    { if (kickName.length()   < 16) { kickName   += cp; cursorBlink = 0; }   return true; }
        if (partyInviteFieldFocused)  { if (partyInviteName.length() < 16) { partyInviteName += cp; cursorBlink = 0; }   return true; }
        if (partyRenameFieldFocused)  { if (partyRenameName.length() < 16) { partyRenameName += cp; cursorBlink = 0; }   return true; }
        if (partyKickFieldFocused)    { if (partyKickName.length()   < 16) { partyKickName   += cp; cursorBlink = 0; }   return true; }
        return super.m_5534_(cp, mods);
    }

    /**
     * Advances the counter that drives the 30-count cursor blink cycle.
     */
    @Override public void m_86600_() { super.m_86600_(); cursorBlink++; }

    @Override public boolean m_7043_() { return false; }

    /**
     * Uses the same m_91152_(null) call as the close buttons and the Escape and J keys.
     */
    @Override public void m_7379_() { Minecraft.m_91087_().m_91152_(null); }
}
