/*
 * Builds fixed lists of the app's visual resources: photo drawable IDs, a color palette, frame
 * entries and shape entries that each pair two drawables. The class keeps no state, and each
 * method allocates and fills a new ArrayList on every call. A caller may therefore change a
 * returned list without affecting later calls. Insertion order sets every index. In the frame and
 * shape lists, one numeric argument also equals the entry's list position, so inserting, removing
 * or moving a line shifts later indices and breaks that match unless the numbers are rewritten.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import android.graphics.Color;

import com.jallato.landscape.memorablephotoframes.pv1.R;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.FrameItem;
import com.jallato.landscape.memorablephotoframes.pv1.data.model.LabeledMargins;

import java.util.ArrayList;

/**
 * Has no fields, and all four methods are static. Callers reach the lists through the class name
 * and need no instance.
 */
public class AssetLists {
    /**
     * Returns 38 drawable resource IDs in a fixed order. The resource names skip numbers (p19,
     * p22, p26 and so on), but list positions run from 0 to 37 with no gaps. The trailing comments
     * record each entry's position: p19 is at 0 and p147 is at 37.
     */
    public static ArrayList<Integer> getPhotoIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        // The trailing index comments are maintained by hand. Inserting or removing a line in the
        // middle shifts every later position by one, so the comments below that point would need
        // renumbering.
        ids.add(R.drawable.p19);            // 0
        ids.add(R.drawable.p22);            // 1
        ids.add(R.drawable.p26);            // 2
        ids.add(R.drawable.p27);            // 3
        ids.add(R.drawable.p29);            // 4
        ids.add(R.drawable.p37);            // 5
        ids.add(R.drawable.p39);            // 6
        ids.add(R.drawable.p41);            // 7
        ids.add(R.drawable.p42);            // 8
        ids.add(R.drawable.p45);            // 9
        ids.add(R.drawable.p47);            // 10
        ids.add(R.drawable.p51);            // 11
        ids.add(R.drawable.p63);            // 12
        ids.add(R.drawable.p70);            // 13
        ids.add(R.drawable.p72);            // 14
        ids.add(R.drawable.p73);            // 15
        ids.add(R.drawable.p75);            // 16
        ids.add(R.drawable.p77);            // 17
        ids.add(R.drawable.p79);            // 18
        ids.add(R.drawable.p80);            // 19
        ids.add(R.drawable.p81);            // 20
        ids.add(R.drawable.p85);            // 21
        ids.add(R.drawable.p87);            // 22
        ids.add(R.drawable.p93);            // 23
        ids.add(R.drawable.p95);            // 24
        ids.add(R.drawable.p100);           // 25
        ids.add(R.drawable.p105);           // 26
        ids.add(R.drawable.p110);           // 27
        ids.add(R.drawable.p121);           // 28
        ids.add(R.drawable.p129);           // 29
        ids.add(R.drawable.p132);           // 30
        ids.add(R.drawable.p138);           // 31
        ids.add(R.drawable.p139);           // 32
        ids.add(R.drawable.p140);           // 33
        ids.add(R.drawable.p141);           // 34
        ids.add(R.drawable.p143);           // 35
        ids.add(R.drawable.p145);           // 36
        ids.add(R.drawable.p147);           // 37
        // The returned list has size 38, so valid indices are 0 to 37. Calling get(38) on it
        // throws IndexOutOfBoundsException.
        return ids;
    }

    /**
     * Returns 256 colors. Black and white come first, then 16 hue families of 14 entries each,
     * then 3 families of 10 entries each. The total is 2 + 16 × 14 + 3 × 10 = 256. Within each
     * 14-entry family, ten shades run light to dark through the 500 and 900 markers, then four
     * accent shades follow, ending at the one marked A700.
     */
    public static ArrayList<Integer> getPaletteColors() {
        // Color.parseColor turns each "#rrggbb" string into an int with a fully opaque alpha byte.
        // It throws IllegalArgumentException on a string it cannot parse, so one mistyped literal
        // makes the whole call fail instead of dropping that entry.
        ArrayList<Integer> colors = new ArrayList<>();

        // White sits at index 0 and black at index 1. These two entries offset every later family
        // by two positions.
        colors.add(Color.parseColor("#ffffff"));
        colors.add(Color.parseColor("#000000"));

        // The first family fills indices 2 to 15. Its ten shades sit at 2 to 11, so the entry
        // marked 500 lands at 2 + 5 = 7 and the one marked 900 at 11.
        colors.add(Color.parseColor("#ffebee"));
        colors.add(Color.parseColor("#ffcdd2"));
        colors.add(Color.parseColor("#ef9a9a"));
        colors.add(Color.parseColor("#e57373"));
        colors.add(Color.parseColor("#ef5350"));
        colors.add(Color.parseColor("#f44336")); //500
        colors.add(Color.parseColor("#e53935"));
        colors.add(Color.parseColor("#d32f2f"));
        colors.add(Color.parseColor("#c62828"));
        colors.add(Color.parseColor("#b71c1c")); //900

        // Each accent block directly follows its family's ten shades; here that is indices 12 to
        // 15, with A700 at 15. Family k (k from 0 to 15) therefore starts at 2 + 14k.
        colors.add(Color.parseColor("#ff8a80"));
        colors.add(Color.parseColor("#ff5252"));
        colors.add(Color.parseColor("#ff1744"));
        colors.add(Color.parseColor("#d50000")); //A700

        // As a worked example, this family has k = 1, so it starts at 16. Its entry marked 500 is
        // at 16 + 5 = 21 and its A700 entry is at 29.
        colors.add(Color.parseColor("#fce4ec"));
        colors.add(Color.parseColor("#f8bbd0"));
        colors.add(Color.parseColor("#f48fb1"));
        colors.add(Color.parseColor("#f06292"));
        colors.add(Color.parseColor("#ec407a"));
        colors.add(Color.parseColor("#e91e63")); //500
        colors.add(Color.parseColor("#d81b60"));
        colors.add(Color.parseColor("#c2185b"));
        colors.add(Color.parseColor("#ad1457"));
        colors.add(Color.parseColor("#880e4f")); //900

        colors.add(Color.parseColor("#ff80ab"));
        colors.add(Color.parseColor("#ff4081"));
        colors.add(Color.parseColor("#f50057"));
        colors.add(Color.parseColor("#c51162")); //A700

        colors.add(Color.parseColor("#f3e5f5"));
        colors.add(Color.parseColor("#e1bee7"));
        colors.add(Color.parseColor("#ce93d8"));
        colors.add(Color.parseColor("#ba68c8"));
        colors.add(Color.parseColor("#ab47bc"));
        colors.add(Color.parseColor("#9c27b0")); //500
        colors.add(Color.parseColor("#8e24aa"));
        colors.add(Color.parseColor("#7b1fa2"));
        colors.add(Color.parseColor("#6a1b9a"));
        colors.add(Color.parseColor("#4a148c")); //900

        colors.add(Color.parseColor("#ea80fc"));
        colors.add(Color.parseColor("#e040fb"));
        colors.add(Color.parseColor("#d500f9"));
        colors.add(Color.parseColor("#aa00ff")); //A700

        colors.add(Color.parseColor("#ede7f6"));
        colors.add(Color.parseColor("#d1c4e9"));
        colors.add(Color.parseColor("#b39ddb"));
        colors.add(Color.parseColor("#9575cd"));
        colors.add(Color.parseColor("#7e57c2"));
        colors.add(Color.parseColor("#673ab7")); //500
        colors.add(Color.parseColor("#5e35b1"));
        colors.add(Color.parseColor("#512da8"));
        colors.add(Color.parseColor("#4527a0"));
        colors.add(Color.parseColor("#311b92")); //900

        colors.add(Color.parseColor("#b388ff"));
        colors.add(Color.parseColor("#7c4dff"));
        colors.add(Color.parseColor("#651fff"));
        colors.add(Color.parseColor("#6200ea")); //A700

        colors.add(Color.parseColor("#e8eaf6"));
        colors.add(Color.parseColor("#c5cae9"));
        colors.add(Color.parseColor("#9fa8da"));
        colors.add(Color.parseColor("#7986cb"));
        colors.add(Color.parseColor("#5c6bc0"));
        colors.add(Color.parseColor("#3f51b5")); //500
        colors.add(Color.parseColor("#3949ab"));
        colors.add(Color.parseColor("#303f9f"));
        colors.add(Color.parseColor("#283593"));
        colors.add(Color.parseColor("#1a237e")); //900

        colors.add(Color.parseColor("#8c9eff"));
        colors.add(Color.parseColor("#536dfe"));
        colors.add(Color.parseColor("#3d5afe"));
        colors.add(Color.parseColor("#304ffe")); //A700

        colors.add(Color.parseColor("#e3f2fd"));
        colors.add(Color.parseColor("#bbdefb"));
        colors.add(Color.parseColor("#90caf9"));
        colors.add(Color.parseColor("#64b5f6"));
        colors.add(Color.parseColor("#42a5f5"));
        colors.add(Color.parseColor("#2196f3")); //500
        colors.add(Color.parseColor("#1e88e5"));
        colors.add(Color.parseColor("#1976d2"));
        colors.add(Color.parseColor("#1565c0"));
        colors.add(Color.parseColor("#0d47a1")); //900

        colors.add(Color.parseColor("#82b1ff"));
        colors.add(Color.parseColor("#448aff"));
        colors.add(Color.parseColor("#2979ff"));
        colors.add(Color.parseColor("#2962ff")); //A700

        colors.add(Color.parseColor("#e1f5fe"));
        colors.add(Color.parseColor("#b3e5fc"));
        colors.add(Color.parseColor("#81d4fa"));
        colors.add(Color.parseColor("#4fc3f7"));
        colors.add(Color.parseColor("#29b6f6"));
        colors.add(Color.parseColor("#03a9f4")); //500
        colors.add(Color.parseColor("#039be5"));
        colors.add(Color.parseColor("#0288d1"));
        colors.add(Color.parseColor("#0277bd"));
        colors.add(Color.parseColor("#01579b")); //900

        colors.add(Color.parseColor("#80d8ff"));
        colors.add(Color.parseColor("#40c4ff"));
        colors.add(Color.parseColor("#00b0ff"));
        colors.add(Color.parseColor("#0091ea")); //A700

        colors.add(Color.parseColor("#e0f7fa"));
        colors.add(Color.parseColor("#b2ebf2"));
        colors.add(Color.parseColor("#80deea"));
        colors.add(Color.parseColor("#4dd0e1"));
        colors.add(Color.parseColor("#26c6da"));
        colors.add(Color.parseColor("#00bcd4")); //500
        colors.add(Color.parseColor("#00acc1"));
        colors.add(Color.parseColor("#0097a7"));
        colors.add(Color.parseColor("#00838f"));
        colors.add(Color.parseColor("#006064")); //900

        colors.add(Color.parseColor("#84ffff"));
        colors.add(Color.parseColor("#18ffff"));
        colors.add(Color.parseColor("#00e5ff"));
        colors.add(Color.parseColor("#00b8d4")); //A700

        colors.add(Color.parseColor("#e0f2f1"));
        colors.add(Color.parseColor("#b2dfdb"));
        colors.add(Color.parseColor("#80cbc4"));
        colors.add(Color.parseColor("#4db6ac"));
        colors.add(Color.parseColor("#26a69a"));
        colors.add(Color.parseColor("#009688")); //500
        colors.add(Color.parseColor("#00897b"));
        colors.add(Color.parseColor("#00796b"));
        colors.add(Color.parseColor("#00695c"));
        colors.add(Color.parseColor("#004d40")); //900

        colors.add(Color.parseColor("#a7ffeb"));
        colors.add(Color.parseColor("#64ffda"));
        colors.add(Color.parseColor("#1de9b6"));
        colors.add(Color.parseColor("#00bfa5")); //A700

        colors.add(Color.parseColor("#e8f5e9"));
        colors.add(Color.parseColor("#c8e6c9"));
        colors.add(Color.parseColor("#a5d6a7"));
        colors.add(Color.parseColor("#81c784"));
        colors.add(Color.parseColor("#66bb6a"));
        colors.add(Color.parseColor("#4caf50")); //500
        colors.add(Color.parseColor("#43a047"));
        colors.add(Color.parseColor("#388e3c"));
        colors.add(Color.parseColor("#2e7d32"));
        colors.add(Color.parseColor("#1b5e20")); //900

        colors.add(Color.parseColor("#b9f6ca"));
        colors.add(Color.parseColor("#69f0ae"));
        colors.add(Color.parseColor("#00e676"));
        colors.add(Color.parseColor("#00c853")); //A700

        colors.add(Color.parseColor("#f1f8e9"));
        colors.add(Color.parseColor("#dcedc8"));
        colors.add(Color.parseColor("#c5e1a5"));
        colors.add(Color.parseColor("#aed581"));
        colors.add(Color.parseColor("#9ccc65"));
        colors.add(Color.parseColor("#8bc34a")); //500
        colors.add(Color.parseColor("#7cb342"));
        colors.add(Color.parseColor("#689f38"));
        colors.add(Color.parseColor("#558b2f"));
        colors.add(Color.parseColor("#33691e")); //900

        colors.add(Color.parseColor("#ccff90"));
        colors.add(Color.parseColor("#b2ff59"));
        colors.add(Color.parseColor("#76ff03"));
        colors.add(Color.parseColor("#64dd17")); //A700

        colors.add(Color.parseColor("#f9fbe7"));
        colors.add(Color.parseColor("#f0f4c3"));
        colors.add(Color.parseColor("#e6ee9c"));
        colors.add(Color.parseColor("#dce775"));
        colors.add(Color.parseColor("#d4e157"));
        colors.add(Color.parseColor("#cddc39")); //500
        colors.add(Color.parseColor("#c0ca33"));
        colors.add(Color.parseColor("#afb42b"));
        colors.add(Color.parseColor("#9e9d24"));
        colors.add(Color.parseColor("#827717")); //900

        colors.add(Color.parseColor("#f4ff81"));
        colors.add(Color.parseColor("#eeff41"));
        colors.add(Color.parseColor("#c6ff00"));
        colors.add(Color.parseColor("#aeea00")); //A700

        colors.add(Color.parseColor("#fffde7"));
        colors.add(Color.parseColor("#fff9c4"));
        colors.add(Color.parseColor("#fff59d"));
        colors.add(Color.parseColor("#fff176"));
        colors.add(Color.parseColor("#ffee58"));
        colors.add(Color.parseColor("#ffeb3b")); //500
        colors.add(Color.parseColor("#fdd835"));
        colors.add(Color.parseColor("#fbc02d"));
        colors.add(Color.parseColor("#f9a825"));
        colors.add(Color.parseColor("#f57f17")); //900

        colors.add(Color.parseColor("#ffff8d"));
        colors.add(Color.parseColor("#ffff00"));
        colors.add(Color.parseColor("#ffea00"));
        colors.add(Color.parseColor("#ffd600")); //A700

        colors.add(Color.parseColor("#fff8e1"));
        colors.add(Color.parseColor("#ffecb3"));
        colors.add(Color.parseColor("#ffe082"));
        colors.add(Color.parseColor("#ffd54f"));
        colors.add(Color.parseColor("#ffca28"));
        colors.add(Color.parseColor("#ffc107")); //500
        colors.add(Color.parseColor("#ffb300"));
        colors.add(Color.parseColor("#ffa000"));
        colors.add(Color.parseColor("#ff8f00"));
        colors.add(Color.parseColor("#ff6f00")); //900

        colors.add(Color.parseColor("#ffe57f"));
        colors.add(Color.parseColor("#ffd740"));
        colors.add(Color.parseColor("#ffc400"));
        colors.add(Color.parseColor("#ffab00")); //A700

        colors.add(Color.parseColor("#fff3e0"));
        colors.add(Color.parseColor("#ffe0b2"));
        colors.add(Color.parseColor("#ffcc80"));
        colors.add(Color.parseColor("#ffb74d"));
        colors.add(Color.parseColor("#ffa726"));
        colors.add(Color.parseColor("#ff9800")); //500
        colors.add(Color.parseColor("#fb8c00"));
        colors.add(Color.parseColor("#f57c00"));
        colors.add(Color.parseColor("#ef6c00"));
        colors.add(Color.parseColor("#e65100")); //900

        colors.add(Color.parseColor("#ffd180"));
        colors.add(Color.parseColor("#ffab40"));
        colors.add(Color.parseColor("#ff9100"));
        colors.add(Color.parseColor("#ff6d00")); //A700

        colors.add(Color.parseColor("#fbe9e7"));
        colors.add(Color.parseColor("#ffccbc"));
        colors.add(Color.parseColor("#ffab91"));
        colors.add(Color.parseColor("#ff8a65"));
        colors.add(Color.parseColor("#ff7043"));
        colors.add(Color.parseColor("#ff5722")); //500
        colors.add(Color.parseColor("#f4511e"));
        colors.add(Color.parseColor("#e64a19"));
        colors.add(Color.parseColor("#d84315"));
        colors.add(Color.parseColor("#bf360c")); //900

        colors.add(Color.parseColor("#ff9e80"));
        colors.add(Color.parseColor("#ff6e40"));
        colors.add(Color.parseColor("#ff3d00"));
        colors.add(Color.parseColor("#dd2c00")); //A700

        // From here on, families have ten shades and no accent block. This one starts at 2 + 16 ×
        // 14 = 226 and spans 226 to 235, with 500 at 231.
        colors.add(Color.parseColor("#efebe9"));
        colors.add(Color.parseColor("#d7ccc8"));
        colors.add(Color.parseColor("#bcaaa4"));
        colors.add(Color.parseColor("#a1887f"));
        colors.add(Color.parseColor("#8d6e63"));
        colors.add(Color.parseColor("#795548")); //500
        colors.add(Color.parseColor("#6d4c41"));
        colors.add(Color.parseColor("#5d4037"));
        colors.add(Color.parseColor("#4e342e"));
        colors.add(Color.parseColor("#3e2723")); //900

        // This family occupies 236 to 245, with the entry marked 500 at 241 and 900 at 245.
        colors.add(Color.parseColor("#fafafa"));
        colors.add(Color.parseColor("#f5f5f5"));
        colors.add(Color.parseColor("#eeeeee"));
        colors.add(Color.parseColor("#e0e0e0"));
        colors.add(Color.parseColor("#bdbdbd"));
        colors.add(Color.parseColor("#9e9e9e")); //500
        colors.add(Color.parseColor("#757575"));
        colors.add(Color.parseColor("#616161"));
        colors.add(Color.parseColor("#424242"));
        colors.add(Color.parseColor("#212121")); //900

        // The last family spans 246 to 255, so index 255 is the final valid color index.
        colors.add(Color.parseColor("#eceff1"));
        colors.add(Color.parseColor("#cfd8dc"));
        colors.add(Color.parseColor("#b0bec5"));
        colors.add(Color.parseColor("#90a4ae"));
        colors.add(Color.parseColor("#78909c"));
        colors.add(Color.parseColor("#607d8b")); //500
        colors.add(Color.parseColor("#546e7a"));
        colors.add(Color.parseColor("#455a64"));
        colors.add(Color.parseColor("#37474f"));
        colors.add(Color.parseColor("#263238")); //900


        // Nothing is cached. Every call parses all 256 strings again and returns a new list.
        return colors;
    }

    /**
     * Builds 17 FrameItem entries labeled M-0 to M-16. Each constructor call passes the label, an
     * int that is either 2 or 4, an int that is either 0 or 1, a number equal to the entry's
     * position in the list, and the m_ drawable whose number matches the label.
     */
    public static ArrayList<FrameItem> getFrameItems() {
        ArrayList<FrameItem> items = new ArrayList<>();

        // The first five entries all pass 2 as the second argument. The third argument is 0 for
        // M-0 to M-2 and 1 for M-3 and M-4.
        items.add(new FrameItem("M-0", 2, 0, 0, R.drawable.m_0));
        items.add(new FrameItem("M-1", 2, 0, 1, R.drawable.m_1));
        items.add(new FrameItem("M-2", 2, 0, 2, R.drawable.m_2));
        items.add(new FrameItem("M-3", 2, 1, 3, R.drawable.m_3));
        items.add(new FrameItem("M-4", 2, 1, 4, R.drawable.m_4));

        // M-5 to M-8 and M-13 to M-16 pass 4 and 1. The M-9 to M-12 run between them passes 2,
        // with the third argument alternating 0, 1, 0, 1.
        items.add(new FrameItem("M-5", 4, 1, 5, R.drawable.m_5));
        items.add(new FrameItem("M-6", 4, 1, 6, R.drawable.m_6));
        items.add(new FrameItem("M-7", 4, 1, 7, R.drawable.m_7));
        items.add(new FrameItem("M-8", 4, 1, 8, R.drawable.m_8));
        // This line resumes the second argument of 2 after the block of 4s. Its fourth argument,
        // 9, still matches its list position, because no entry was skipped.
        items.add(new FrameItem("M-9", 2, 0, 9, R.drawable.m_9));
        items.add(new FrameItem("M-10", 2, 1, 10, R.drawable.m_10));
        items.add(new FrameItem("M-11", 2, 0, 11, R.drawable.m_11));
        items.add(new FrameItem("M-12", 2, 1, 12, R.drawable.m_12));
        items.add(new FrameItem("M-13", 4, 1, 13, R.drawable.m_13));
        items.add(new FrameItem("M-14", 4, 1, 14, R.drawable.m_14));
        items.add(new FrameItem("M-15", 4, 1, 15, R.drawable.m_15));
        items.add(new FrameItem("M-16", 4, 1, 16, R.drawable.m_16));

        // The list has size 17. For example, items.get(10) carries 10 as its fourth argument and
        // R.drawable.m_10 as its drawable. Reordering lines breaks that correspondence unless the
        // numbers are updated too.
        return items;
    }

    /**
     * Builds 65 LabeledMargins entries labeled 3D-1 to 3D-65. For label n, the second argument is
     * n - 1, which equals the entry's list position. The third argument is 2 or 4, followed by a
     * shape drawable and the three_d drawable with the same number as the label.
     */
    public static ArrayList<LabeledMargins> getShapeItems() {
        ArrayList<LabeledMargins> items = new ArrayList<>();

        // Consecutive entries share a shape drawable. Positions 2j and 2j + 1 use shape(j + 1) for
        // j from 0 to 9, so 3D-1 and 3D-2 both use shape1, and 3D-19 and 3D-20 both use shape10.
        items.add(new LabeledMargins("3D-1", 0, 2, R.drawable.shape1, R.drawable.three_d_1));
        items.add(new LabeledMargins("3D-2", 1, 2, R.drawable.shape1, R.drawable.three_d_2));
        items.add(new LabeledMargins("3D-3", 2, 2, R.drawable.shape2, R.drawable.three_d_3));
        items.add(new LabeledMargins("3D-4", 3, 2, R.drawable.shape2, R.drawable.three_d_4));
        items.add(new LabeledMargins("3D-5", 4, 2, R.drawable.shape3, R.drawable.three_d_5));
        items.add(new LabeledMargins("3D-6", 5, 2, R.drawable.shape3, R.drawable.three_d_6));
        items.add(new LabeledMargins("3D-7", 6, 2, R.drawable.shape4, R.drawable.three_d_7));
        items.add(new LabeledMargins("3D-8", 7, 2, R.drawable.shape4, R.drawable.three_d_8));
        items.add(new LabeledMargins("3D-9", 8, 2, R.drawable.shape5, R.drawable.three_d_9));
        items.add(new LabeledMargins("3D-10", 9, 2, R.drawable.shape5, R.drawable.three_d_10));
        items.add(new LabeledMargins("3D-11", 10, 2, R.drawable.shape6, R.drawable.three_d_11));
        items.add(new LabeledMargins("3D-12", 11, 2, R.drawable.shape6, R.drawable.three_d_12));
        items.add(new LabeledMargins("3D-13", 12, 2, R.drawable.shape7, R.drawable.three_d_13));
        items.add(new LabeledMargins("3D-14", 13, 2, R.drawable.shape7, R.drawable.three_d_14));
        items.add(new LabeledMargins("3D-15", 14, 2, R.drawable.shape8, R.drawable.three_d_15));
        items.add(new LabeledMargins("3D-16", 15, 2, R.drawable.shape8, R.drawable.three_d_16));
        // 3D-17 to 3D-20 pass 4 instead of 2; no entry before 3D-60 does. Their shapes, shape9 and
        // shape10, still follow the pairing.
        items.add(new LabeledMargins("3D-17", 16, 4, R.drawable.shape9, R.drawable.three_d_17));
        items.add(new LabeledMargins("3D-18", 17, 4, R.drawable.shape9, R.drawable.three_d_18));
        items.add(new LabeledMargins("3D-19", 18, 4, R.drawable.shape10, R.drawable.three_d_19));
        items.add(new LabeledMargins("3D-20", 19, 4, R.drawable.shape10, R.drawable.three_d_20));
        // 3D-21 is the only entry using shape11, which shifts the pairing. From here, shapeN is
        // shared by 3D-(2N − 2) and 3D-(2N − 1).
        items.add(new LabeledMargins("3D-21", 20, 2, R.drawable.shape11, R.drawable.three_d_21));
        // Under the shifted rule, shape12 covers 3D-22 and 3D-23 (2 × 12 − 2 = 22). The same
        // formula gives shape30 for 3D-58 and 3D-59 further down.
        items.add(new LabeledMargins("3D-22", 21, 2, R.drawable.shape12, R.drawable.three_d_22));
        items.add(new LabeledMargins("3D-23", 22, 2, R.drawable.shape12, R.drawable.three_d_23));
        items.add(new LabeledMargins("3D-24", 23, 2, R.drawable.shape13, R.drawable.three_d_24));
        items.add(new LabeledMargins("3D-25", 24, 2, R.drawable.shape13, R.drawable.three_d_25));
        items.add(new LabeledMargins("3D-26", 25, 2, R.drawable.shape14, R.drawable.three_d_26));
        items.add(new LabeledMargins("3D-27", 26, 2, R.drawable.shape14, R.drawable.three_d_27));
        items.add(new LabeledMargins("3D-28", 27, 2, R.drawable.shape15, R.drawable.three_d_28));
        items.add(new LabeledMargins("3D-29", 28, 2, R.drawable.shape15, R.drawable.three_d_29));
        items.add(new LabeledMargins("3D-30", 29, 2, R.drawable.shape16, R.drawable.three_d_30));
        items.add(new LabeledMargins("3D-31", 30, 2, R.drawable.shape16, R.drawable.three_d_31));
        items.add(new LabeledMargins("3D-32", 31, 2, R.drawable.shape17, R.drawable.three_d_32));
        items.add(new LabeledMargins("3D-33", 32, 2, R.drawable.shape17, R.drawable.three_d_33));
        items.add(new LabeledMargins("3D-34", 33, 2, R.drawable.shape18, R.drawable.three_d_34));
        items.add(new LabeledMargins("3D-35", 34, 2, R.drawable.shape18, R.drawable.three_d_35));
        items.add(new LabeledMargins("3D-36", 35, 2, R.drawable.shape19, R.drawable.three_d_36));
        items.add(new LabeledMargins("3D-37", 36, 2, R.drawable.shape19, R.drawable.three_d_37));
        items.add(new LabeledMargins("3D-38", 37, 2, R.drawable.shape20, R.drawable.three_d_38));
        items.add(new LabeledMargins("3D-39", 38, 2, R.drawable.shape20, R.drawable.three_d_39));
        items.add(new LabeledMargins("3D-40", 39, 2, R.drawable.shape21, R.drawable.three_d_40));
        items.add(new LabeledMargins("3D-41", 40, 2, R.drawable.shape21, R.drawable.three_d_41));
        items.add(new LabeledMargins("3D-42", 41, 2, R.drawable.shape22, R.drawable.three_d_42));
        items.add(new LabeledMargins("3D-43", 42, 2, R.drawable.shape22, R.drawable.three_d_43));
        items.add(new LabeledMargins("3D-44", 43, 2, R.drawable.shape23, R.drawable.three_d_44));
        items.add(new LabeledMargins("3D-45", 44, 2, R.drawable.shape23, R.drawable.three_d_45));
        items.add(new LabeledMargins("3D-46", 45, 2, R.drawable.shape24, R.drawable.three_d_46));
        items.add(new LabeledMargins("3D-47", 46, 2, R.drawable.shape24, R.drawable.three_d_47));
        items.add(new LabeledMargins("3D-48", 47, 2, R.drawable.shape25, R.drawable.three_d_48));
        items.add(new LabeledMargins("3D-49", 48, 2, R.drawable.shape25, R.drawable.three_d_49));
        items.add(new LabeledMargins("3D-50", 49, 2, R.drawable.shape26, R.drawable.three_d_50));
        items.add(new LabeledMargins("3D-51", 50, 2, R.drawable.shape26, R.drawable.three_d_51));
        items.add(new LabeledMargins("3D-52", 51, 2, R.drawable.shape27, R.drawable.three_d_52));
        items.add(new LabeledMargins("3D-53", 52, 2, R.drawable.shape27, R.drawable.three_d_53));
        items.add(new LabeledMargins("3D-54", 53, 2, R.drawable.shape28, R.drawable.three_d_54));
        items.add(new LabeledMargins("3D-55", 54, 2, R.drawable.shape28, R.drawable.three_d_55));
        items.add(new LabeledMargins("3D-56", 55, 2, R.drawable.shape29, R.drawable.three_d_56));
        items.add(new LabeledMargins("3D-57", 56, 2, R.drawable.shape29, R.drawable.three_d_57));
        items.add(new LabeledMargins("3D-58", 57, 2, R.drawable.shape30, R.drawable.three_d_58));
        items.add(new LabeledMargins("3D-59", 58, 2, R.drawable.shape30, R.drawable.three_d_59));
        // The last six entries pass 4 and share shapes in threes: shape31 for 3D-60 to 3D-62, and
        // shape32 for 3D-63 to 3D-65.
        items.add(new LabeledMargins("3D-60", 59, 4, R.drawable.shape31, R.drawable.three_d_60));
        items.add(new LabeledMargins("3D-61", 60, 4, R.drawable.shape31, R.drawable.three_d_61));
        items.add(new LabeledMargins("3D-62", 61, 4, R.drawable.shape31, R.drawable.three_d_62));
        // The second three-way group starts here at position 62. It ends the list at position 64,
        // still passing 4.
        items.add(new LabeledMargins("3D-63", 62, 4, R.drawable.shape32, R.drawable.three_d_63));
        items.add(new LabeledMargins("3D-64", 63, 4, R.drawable.shape32, R.drawable.three_d_64));
        items.add(new LabeledMargins("3D-65", 64, 4, R.drawable.shape32, R.drawable.three_d_65));

        // Returns a list of size 65. For every i from 0 to 64, the second argument of items.get(i)
        // equals i and its label is "3D-" followed by i + 1.
        return items;
    }
}
