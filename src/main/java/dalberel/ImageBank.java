/*
 * Maps integer ids to PNG resources. Each constant is an index into NAMES; get builds the path
 * /name.png, loads it into the images cache on first use and returns the cached Image after that.
 * release drops the cached entry so the next get reloads it, and getImage and releaseImage simply
 * forward to these two. A failed load is printed and rethrown unchecked. The class also holds the
 * three pages of help text.
 */
package dalberel;

import javax.microedition.lcdui.Image;

/**
 * 图片资源表：每个图片一个编号，按需从 jar 中加载 /名称.png 并缓存，release 释放。
 */
public final class ImageBank
{
    /**
     * Each id must equal the position of its file name in NAMES; inserting a name without
     * renumbering every later constant makes ids load the wrong picture.
     */
    public static final int ARROW_SIGN = 0;
    public static final int BACKGROUND = 1;
    public static final int BACK_STRIP = 2;
    public static final int BALLOON_SHEET = 3;
    public static final int BOMB = 4;
    public static final int BONUS_TITLE = 5;
    public static final int BUBBLE = 6;
    public static final int BUTTON = 7;
    public static final int BUTTON_SELECTED = 8;
    public static final int BUTTON_TEXT = 9;
    public static final int CLOUD = 10;
    public static final int CLOUD_CHAIN = 11;
    public static final int COUNT_LABEL = 12;
    public static final int DART = 13;
    public static final int DIGITS = 14;
    public static final int EFFECTS_SHEET = 15;
    public static final int EFFECTS_SHEET2 = 16;
    public static final int ENTRY_FRAME = 17;
    public static final int ENTRY_FRAME_LOCKED = 18;
    public static final int EXPLOSION = 19;
    public static final int FRONT_STRIP = 20;
    public static final int FRUIT = 21;
    public static final int GAS_BALL = 22;
    public static final int GRASS_ROW = 23;
    public static final int GROUND_STRIP = 24;
    public static final int HARP_EFFECT = 25;
    public static final int HINT_BAR = 26;
    public static final int HIT_LABEL = 27;
    public static final int INFO_HEADER = 28;
    public static final int INFO_TITLE = 29;
    public static final int LADDER = 30;
    public static final int LASER = 31;
    public static final int LEFT_PANEL = 32;
    public static final int LIVES_LABEL = 33;
    public static final int MOUNTAIN_LAYER = 34;
    public static final int OBSTACLE_DOWN = 35;
    public static final int OBSTACLE_UP = 36;
    public static final int PAGE_ARROWS = 37;
    public static final int PAGE_ARROWS_SELECTED = 38;
    public static final int PANEL = 39;
    public static final int PAUSE_HINT = 40;
    public static final int PLAYER_PANEL = 41;
    public static final int PROP_DIGITS = 42;
    public static final int PROP_TIMER_ICONS = 43;
    public static final int RANKING_ORNAMENT = 44;
    public static final int RANKING_ORNAMENT_ALT = 45;
    public static final int RANKING_TITLE = 46;
    public static final int RED_WOLF = 47;
    public static final int RESULT_BACKGROUND = 48;
    public static final int RESULT_BADGE = 49;
    public static final int RESULT_BANNER = 50;
    public static final int RESULT_TITLE = 51;
    public static final int ROW_BUTTON = 52;
    public static final int ROW_BUTTON_SELECTED = 53;
    public static final int ROW_LABELS = 54;
    public static final int ROW_LABELS_SHADOW = 55;
    public static final int SCORE_BOARD = 56;
    public static final int SCORE_CAPTION = 57;
    public static final int SCORE_DIGITS = 58;
    public static final int SCORE_POPUP = 59;
    public static final int SHEEP_SKIN_LABEL = 60;
    public static final int SHEEP_SPRITE = 61;
    public static final int SHIELD_EFFECT = 62;
    public static final int SLASH = 63;
    public static final int SPEED_EFFECT = 64;
    public static final int SPRITE_CENTER = 65;
    public static final int SPRITE_FAR_LEFT = 66;
    public static final int SPRITE_FAR_RIGHT = 67;
    public static final int SPRITE_LEFT = 68;
    public static final int SPRITE_RIGHT = 69;
    public static final int STAGE_BACKDROP1 = 70;
    public static final int STAGE_BACKDROP2 = 71;
    public static final int STAGE_BACKDROP3 = 72;
    public static final int STAGE_SKIN = 73;
    public static final int STAGE_TITLE = 74;
    public static final int STAR_EMPTY = 75;
    public static final int STAR_FILLED = 76;
    public static final int TILE_LAYER = 77;
    public static final int TIMER_BACK = 78;
    public static final int TIMER_DIGITS = 79;
    public static final int TIP_BAR = 80;
    public static final int WALL_LEFT = 81;
    public static final int WIN_LABEL = 82;
    public static final int WOLF_CLIMB = 83;
    public static final int WOLF_FALL = 84;
    public static final int WOLF_ROW = 85;
    /**
     * The highest id; NAMES has 87 entries, one for each id from 0 to 86.
     */
    public static final int WOLF_SHEET = 86;

    /**
     * Names follow the id order. The comma after the last entry adds no element, so the length
     * stays 87.
     */
    private static final String[] NAMES = {
        "arrow_sign", "background", "back_strip", "balloon_sheet", "bomb", "bonus_title", "bubble",
        "button", "button_selected", "button_text", "cloud", "cloud_chain", "count_label", "dart",
        "digits", "effects_sheet", "effects_sheet2", "entry_frame", "entry_frame_locked", "explosion",
        "front_strip", "fruit", "gas_ball", "grass_row", "ground_strip", "harp_effect", "hint_bar",
        "hit_label", "info_header", "info_title", "ladder", "laser", "left_panel", "lives_label",
        "mountain_layer", "obstacle_down", "obstacle_up", "page_arrows", "page_arrows_selected",
        "panel", "pause_hint", "player_panel", "prop_digits", "prop_timer_icons", "ranking_ornament",
        "ranking_ornament_alt", "ranking_title", "red_wolf", "result_background", "result_badge",
        "result_banner", "result_title", "row_button", "row_button_selected", "row_labels",
        "row_labels_shadow", "score_board", "score_caption", "score_digits", "score_popup",
        "sheep_skin_label", "sheep_sprite", "shield_effect", "slash", "speed_effect", "sprite_center",
        "sprite_far_left", "sprite_far_right", "sprite_left", "sprite_right", "stage_backdrop1",
        "stage_backdrop2", "stage_backdrop3", "stage_skin", "stage_title", "star_empty", "star_filled",
        "tile_layer", "timer_back", "timer_digits", "tip_bar", "wall_left", "win_label", "wolf_climb",
        "wolf_fall", "wolf_row", "wolf_sheet",
    };

    /**
     * Sized from NAMES so every id has a slot; a null slot means the image is not loaded or was
     * released. The cache is static, so a release by one screen forces a reload for every user of
     * that id.
     */
    private static Image[] images = new Image[NAMES.length];

    // 帮助界面的三页文字
    public static final String[] INFO_TEXTS = {
        "操作说明：按上下键移动喜羊羊，按确认键发射飞镖，射破灰太狼的气球阻止它降落。灰太狼爬满梯子会失去一条生命，生命用完游戏结束。按0键或返回键打开菜单。",
        "道具：1键 计时器，10秒内飞镖变为激光；3键 气团；5键 护盾，30秒内不怕炸弹；7键 泡泡；2键 驱狼竖琴，赶走梯子上的狼；4键 连发；6键 清除正在降落的狼；8键 增加一条生命。",
        "关卡：击中足够数量的灰太狼即可过关，共15关。从第3关起奇数关有红太狼，从第4关起偶数关灰太狼会扔炸弹。每过一个偶数关进入奖励关卡：拦住16只狼或击中红太狼16次，被炸弹击中则奖励关卡结束。"
    };

    /**
     * Lazy load: the first call for an id reads the resource, and later calls return the same
     * Image without reading the jar again. An id outside 0 to 86 throws
     * ArrayIndexOutOfBoundsException before any loading.
     */
    public static Image get(int id)
    {
        if (images[id] == null)
        {
            try
            {
                // The leading slash gives a path from the jar root; for example, LADDER (30) loads
                // /ladder.png.
                images[id] = Image.createImage("/" + NAMES[id] + ".png");
            }
            catch (Exception e)
            {
                System.out.println("加载图片失败：" + NAMES[id]);
                // The original exception's toString becomes the message of the thrown
                // RuntimeException.
                throw new RuntimeException(e.toString());
            }
        }
        return images[id];
    }

    /**
     * Same result as get; drawing code in Projectile and SheepEffect calls this name.
     */
    public static Image getImage(int id)
    {
        return get(id);
    }

    /**
     * Dropping the reference lets the image be collected once no caller holds it. Releasing an id
     * that is not loaded just stores null again.
     */
    public static void release(int id)
    {
        images[id] = null;
    }

    /**
     * Same effect as release.
     */
    public static void releaseImage(int id)
    {
        release(id);
    }
}
