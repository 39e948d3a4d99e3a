// Stand-in for encoding.text.CharsetConstants: the charset FileHelper writes text in (UTF-8,
// Android's default).
package encoding.text;

import java.nio.charset.Charset;

public class CharsetConstants {

    public static final Charset DEFAULT = Charset.forName("UTF-8");
}
