import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * This class is both the screen surface and the target of a Runnable and a media PlayerListener.
 * run() and playerUpdate() can therefore execute on threads other than the one delivering paint
 * and key events, and any field they share is touched from more than one thread.
 */
public class GameCanvas extends Canvas implements Runnable, PlayerListener {
    /**
     * Blank final fields like this must be assigned exactly once on every constructor path, or the
     * class will not compile. Adding a new constructor means assigning all of them there too.
     */
    private final int constant1;
    private final int constant2;
    private final int constant3;
    private final int constant4;
    private final int constant5;
    private final int constant6;
    private final int constant7;
    private final int constant8;
    private final int constant9;
    private final int constant10;
    private final int constant11;
    private final int constant12;
    private final int constant13;
    private int state1;
    private int state2;
    private int state3;
    private int state4;
    private int state5;
    private int state6;
    private int state7;
    private int state8;
    private int state9;
    private int state10;
    private int state11;
    private int state12;
    private int state13;
    private int state14;
    private int state15;
    private int state16;
    private int state17;
    private int state18;
    private int state19;
    private int state20;
    private int state21;
    private int state22;
    /**
     * Image arrays start with every slot null until filled. Code that draws from them must run
     * only after loading has finished for the index it uses.
     */
    private Image[] frames1;
    private final int constant14;
    private final int constant15;
    private int state23;
    private int state24;
    /**
     * This holds the owning MIDlet instance. It is the route back to the application for display
     * switching or exit.
     */
    private BogeeExpedition midlet;
    /**
     * The Thread that runs this object's run(). Starting the same Thread object twice throws
     * IllegalThreadStateException, so a restart needs a new Thread.
     */
    private Thread thread;
    private Random random;
    private boolean flag1;
    /**
     * A long is used here so millisecond clock readings fit without overflow. Differences between
     * two readings also stay in long.
     */
    private long timestamp;
    private int state25;
    private int state26;
    private int state27;
    private int state28;
    /**
     * The media Player this object listens to. Player events reach playerUpdate() asynchronously,
     * so its state may change between two reads here.
     */
    private Player player;
    private boolean flag2;
    private final int constant16;
    private Image[] frames2;
    private Image[] frames3;
    private Image[] frames4;
    private Image[] frames5;
    private Image[] frames6;
    private Image[] frames7;
    private Image[] frames8;
    private Image[] frames9;
    private Image[] frames10;
    private Image[] frames11;
    private Image[] frames12;
    private Image[] frames13;
    private Image[] frames14;
    private Image[] frames15;
    private Image[] frames16;
    private Image[] frames17;
    private Image[] frames18;
    /**
     * bufferImage and bufferGraphics are kept as a pair. The Graphics must come from getGraphics()
     * on this same mutable image, and replacing the image means fetching a new Graphics.
     */
    private Image bufferImage;
    private Graphics bufferGraphics;
    private Image image;
    /**
     * A byte[][] may be jagged, so each row's length is checked on its own. byte values range from
     * -128 to 127 and are sign-extended when widened, so (byte)200 reads back as -56 unless masked
     * with 0xFF.
     */
    private byte[][] byteGrid;
    private int state29;
    private int state30;
    private int state31;
    private int state32;
    private int state33;
    private int state34;
    private int state35;
    private int state36;
    private int state37;
    private int state38;
    private int state39;
    private int state40;
    private int state41;
    private int state42;
    private boolean flag3;
    private boolean flag4;
    private boolean flag5;
    private boolean flag6;
    private boolean flag7;
    private boolean flag8;
    private boolean flag9;
    private boolean flag10;
    private boolean flag11;
    private boolean flag12;
    private boolean flag13;
    private boolean flag14;
    private int state43;
    private int state44;
    private int state45;
    private int state46;
    private int state47;
    private int state48;
    private int state49;
    private int state50;
    private int state51;
    private int state52;
    private int state53;
    private int state54;
    private int state55;
    private int state56;
    private int state57;
    private int state58;
    private int state59;
    private int state60;
    private int state61;
    private int state62;
    private int state63;
    private int state64;
    private int state65;
    private int state66;
    private int state67;
    private int state68;
    private int state69;
    private int state70;
    private int state71;
    private int state72;
    private int state73;
    private int state74;
    private int state75;
    private int state76;
    private int state77;
    private int state78;
    private boolean flag15;
    private boolean flag16;
    private boolean flag17;
    private boolean flag18;
    private boolean flag19;
    private boolean flag20;
    private boolean flag21;
    private boolean flag22;
    private boolean flag23;
    private boolean flag24;
    private boolean flag25;
    private boolean flag26;
    private int state79;
    private boolean flag27;
    private boolean flag28;
    private int state80;
    private int state81;
    private int state82;
    private int state83;
    private int state84;
    private int state85;
    private int state86;
    private int state87;
    private int state88;
    private int state89;
    private int state90;
    /**
     * text fields start as null, not an empty string, until assigned.
     */
    private String text1;
    private int state91;
    private int state92;
    private int state93;
    private int state94;
    private int state95;
    private int state96;
    private int state97;
    private boolean flag29;
    private boolean flag30;
    private boolean flag31;
    private boolean flag32;
    private boolean flag33;
    private boolean flag34;
    private boolean flag35;
    private boolean flag36;
    private boolean flag37;
    private boolean flag38;
    private boolean flag39;
    private boolean flag40;
    private boolean flag41;
    private boolean flag42;
    private boolean flag43;
    private boolean flag44;
    private boolean flag45;
    private boolean flag46;
    private boolean flag47;
    private boolean flag48;
    private boolean flag49;
    private boolean flag50;
    private boolean flag51;
    private boolean flag52;
    private boolean flag53;
    private int state98;
    private int state99;
    private int state100;
    private int state101;
    private int state102;
    private int state103;
    private int state104;
    private int state105;
    private int state106;
    private int state107;
    private int state108;
    private int state109;
    private int state110;
    private int state111;
    private int state112;
    private String text2;
    private boolean flag54;
    private boolean flag55;
    private int state113;
    private int state114;
    private int state115;
    private int state116;
    private int state117;
    private String text3;
    private int state118;
    private char[] chars1;
    private int state119;
    private int state120;
    private int state121;
    private int state122;
    private int state123;
    private int state124;
    private int state125;
    private int state126;
    private int state127;
    private int state128;
    private int state129;
    private int state130;
    private boolean flag56;
    private int state131;
    private int state132;
    private int state133;
    private int state134;
    private int state135;
    private int state136;
    private String text4;
    private int state137;
    private int state138;
    private int state139;
    private int state140;
    private int state141;
    private int state142;
    private int state143;
    private int state144;
    private int state145;
    private int state146;
    private int state147;
    private int state148;
    private int state149;
    private int state150;
    private int state151;
    private int state152;
    private int state153;
    private int state154;
    private int state155;
    private String text5;
    private char[] chars2;
    private int state156;
    private int state157;
    private int state158;
    private int state159;
    private int state160;
    private int state161;
    private String text6;
    private int state162;
    private int state163;
    private int state164;
    private int state165;
    private int state166;
    private int state167;
    private int state168;
    private int state169;
    private int state170;
    private int state171;
    private int state172;
    private int state173;
    private boolean flag57;
    private int state174;
    private int state175;
    private boolean flag58;
    private boolean flag59;
    private boolean flag60;
    private boolean flag61;
    private int state176;
    private int state177;
    private int state178;
    private int state179;
    private int state180;
    private int state181;
    private int state182;
    private int state183;
    private int state184;
    private int state185;
    private int state186;
    private int state187;
    private int state188;
    private int state189;
    private int state190;
    private int state191;
    private int state192;
    private int state193;
    private int state194;
    private int state195;
    private int state196;
    private int state197;
    private int state198;
    private int state199;
    private boolean flag62;
    private int state200;
    private int state201;
    private int state202;
    private int state203;
    private int state204;
    private int state205;
    private int state206;
    private int state207;
    private int state208;
    private int state209;
    private int state210;
    private int state211;
    private int state212;
    private int state213;
    private int state214;
    private int state215;
    private int state216;
    private int state217;
    private int state218;
    private int state219;
    private int state220;
    private int state221;
    private int state222;
    private int state223;
    private int state224;
    private int state225;
    private int state226;
    private int state227;
    private int state228;
    private int state229;
    /**
     * boolean arrays start all false and int arrays all zero. Parallel arrays indexed together
     * must be allocated with the same length.
     */
    private boolean[] flags1;
    private int[] values1;
    private int[] values2;
    private int[] values3;
    private int[] values4;
    private int[] values5;
    private int[] values6;
    private int[] values7;
    private int[] values8;
    private int[] values9;
    private int[] values10;
    private int[] values11;
    private boolean[] flags2;
    private boolean[] flags3;
    private boolean[] flags4;
    private int[] values12;
    private int[] values13;
    private int[] values14;
    private int[] values15;
    private int[] values16;
    private int[] values17;
    private int[] values18;
    private int[] values19;
    private boolean[] flags5;
    private boolean[] flags6;
    private boolean[] flags7;
    private int[] values20;
    private boolean[] flags8;
    private boolean[] flags9;
    private boolean[] flags10;
    private boolean[] flags11;
    private int[] values21;
    private int[] values22;
    private int[] values23;
    private int[] values24;
    private int[] values25;
    private int[] values26;
    private int[] values27;
    private int[] values28;
    private int[] values29;
    private int[] values30;
    private int[] values31;
    private int[] values32;
    private int[] values33;
    private int[] values34;
    private boolean[] flags12;
    private boolean[] flags13;
    private boolean[] flags14;
    private int[] values35;
    private int state230;
    private int state231;
    private int state232;
    private int state233;
    private int state234;
    private boolean[] flags15;
    private boolean flag63;
    private boolean flag64;
    private boolean flag65;
    private boolean flag66;
    private int state235;
    private int state236;
    private boolean[] flags16;
    private boolean[] flags17;
    private int state237;
    private int state238;
    private int state239;
    private int state240;
    private int state241;
    private int state242;
    private boolean[] flags18;
    private boolean[] flags19;
    private int[] values36;
    private int[] values37;
    private int[] values38;
    private boolean[] flags20;
    private int[] values39;
    private int[] values40;
    private int[] values41;
    private int[] values42;
    private int[] values43;
    private int[] values44;
    private int[] values45;
    private int[] values46;
    private int[] values47;
    private int[] values48;
    private int[] values49;
    private int[] values50;
    private int state243;
    private int state244;
    private int state245;
    private int state246;
    private boolean[] flags21;
    private boolean[] flags22;
    private int state247;
    private boolean flag67;
    private boolean flag68;
    private boolean flag69;
    private int state248;
    private final int constant17;
    private final int constant18;
    private final int constant19;
    private final int constant20;
    private final int constant21;
    private final int constant22;
    private int[] values51;
    private int[] values52;
    private int[] values53;
    private int[] values54;
    private int[] values55;
    private int[] values56;
    private int[] values57;
    private int[] values58;
    private int state249;
    private int state250;
    private int state251;
    private int[] values59;
    private int[] values60;
    private int[] values61;
    private int[] values62;
    private int[] values63;
    private int[] values64;
    private int[] values65;
    private int[] values66;
    private int[] values67;
    private boolean[] flags23;
    private int state252;
    private int state253;
    private boolean flag70;
    private boolean flag71;
    private boolean flag72;
    private int state254;
    private int state255;
    private int state256;
    private boolean flag73;
    private int state257;
    private int state258;
    private final int constant23;
    private final int constant24;
    private final int constant25;
    private final int constant26;
    private final int constant27;
    private final int constant28;
    private int state259;
    private int state260;
    private int state261;
    private int state262;
    private int state263;
    private int state264;
    /**
     * short arrays hold values from -32768 to 32767. Arithmetic on them yields int, so storing a
     * result back needs a cast, and that cast silently wraps anything out of range, for example
     * (short)40000 becomes -25536.
     */
    private short[] shorts1;
    private short[] shorts2;
    private short[] shorts3;
    private short[] shorts4;
    private short[] shorts5;
    private short[] shorts6;
    private short[] shorts7;
    private short[] shorts8;
    private short[] shorts9;
    private short[] shorts10;
    private short[] shorts11;
    private short[] shorts12;
    private short[] shorts13;
    private short[] shorts14;
    private short[] shorts15;
    private short[] shorts16;
    private short[] shorts17;
    private short[] shorts18;
    private short[] shorts19;
    private short[] shorts20;
    private short[] shorts21;
    private short[] shorts22;
    private short[] shorts23;
    private short[] shorts24;
    private short[] shorts25;
    private short[] shorts26;
    private short[] shorts27;
    private short[] shorts28;
    private short[] shorts29;
    private short[] shorts30;
    private short[] shorts31;
    private short[] shorts32;
    private short[] shorts33;
    private short[] shorts34;
    private short[] shorts35;
    private final int constant29;
    private final int constant30;
    private final int constant31;
    private final int constant32;
    private boolean flag74;
    private short[] shorts36;
    private short[] shorts37;
    private int state265;
    /**
     * Same range and wrap rule as the short arrays above.
     */
    private short shortValue;
    private final int constant33;
    private final int constant34;
    private final int constant35;
    private final int constant36;
    private final int constant37;
    private final int constant38;
    private final int constant39;
    private final int constant40;
    private final int constant41;
    private final int constant42;
    private final int constant43;
    private final int constant44;
    private final int constant45;
    private final int constant46;
    private final int constant47;
    private final int constant48;
    private final int constant49;
    private final int constant50;
    private final int constant51;
    private final int constant52;
    private final int constant53;
    private final int constant54;
    private final int constant55;
    private final int constant56;
    private final int constant57;
    private final int constant58;
    private final int constant59;
    private final int constant60;
    private final int constant61;
    private boolean flag75;
    private boolean flag76;
    private boolean flag77;
    private boolean flag78;
    private boolean flag79;
    private int state266;
    private int state267;
    private int state268;
    private int state269;
    private int state270;
    private int state271;
    private int state272;
    private int state273;
    private int state274;
    private int state275;
    private int state276;
    private boolean flag80;
    private int state277;
    private int state278;
    private int state279;
    private int state280;
    private int state281;
    private boolean flag81;
    private boolean flag82;
    private boolean flag83;
    private int state282;
    private final int constant62;
    private boolean flag84;
    private boolean flag85;
    private int state283;
    private boolean flag86;
    private int state284;
    private boolean flag87;
    private boolean flag88;
    private boolean flag89;
    private boolean flag90;
    private boolean flag91;
    private boolean flag92;
    private boolean flag93;
    private int state285;
    private int state286;
    private boolean[] flags24;
    private boolean flag94;
    private boolean flag95;
    private int state287;
    private boolean flag96;
    private int state288;
    private int state289;
    private int state290;
    private int state291;
    private int state292;
    private boolean flag97;
    private final int constant63;
    private final int constant64;
    private int state293;
    private int state294;
    private int state295;
    private int state296;
    private int state297;
    private int state298;
    private int state299;
    private int state300;
    private int state301;
    private int state302;
    private int state303;
    private int state304;
    private boolean flag98;
    private boolean flag99;
    private int state305;
    private int state306;
    private int state307;
    /**
     * int[][] grids, like byteGrid, may be jagged. Each row has its own length, and a null row
     * throws on access.
     */
    private int[][] grid1;
    private int[][] grid2;
    /**
     * Each store name pairs with the RecordStore field below it. RecordStore names are at most 32
     * characters and are case-sensitive.
     */
    private String firstStoreName;
    /**
     * A store opened with openRecordStore must be closed once per open. It is only really closed
     * after the last matching closeRecordStore, so an unbalanced open keeps it held.
     */
    private RecordStore firstRecordStore;
    private String secondStoreName;
    /**
     * Follows the same open and close pairing rule as the first store. The two stores are
     * independent, so closing one leaves the other open.
     */
    private RecordStore secondRecordStore;
    private int state308;
    private int state309;
    private int state310;
    private int state311;
    private int[] values68;
}
