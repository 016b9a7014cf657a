/*
 * Checks TextUtil's splitting of semicolon-terminated lists and its decoding of backslash-u
 * escapes.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulated.class)
public class TextUtilTest {

    @Test
    public void segmentsCountFromZeroAndEachEndsInASemicolon() {
        assertEquals("a", TextUtil.getSegment("a;bc;d;", 0));
        assertEquals("bc", TextUtil.getSegment("a;bc;d;", 1));
    }

    @Test
    public void escapesDecodeAndTooShortOnesStayAsTheyAre() {
        assertEquals("\u6211a\u0041", TextUtil.decodeUnicodeEscapes("\\u6211a\\uu0041"));
        assertEquals("x\\u12", TextUtil.decodeUnicodeEscapes("x\\u12"));
        assertEquals("", TextUtil.decodeUnicodeEscapes(null));
    }
}
