// Stand-in for the support RenderScript library (a compute runtime shipped only with the SDK tools): an element type, here only its vector size.
package android.support.v8.renderscript;

public class Element {

    private final int vectorSize;

    private Element(int vectorSize) {
        this.vectorSize = vectorSize;
    }

    public static Element I32(RenderScript rs) {
        return new Element(1);
    }

    public static Element I32_4(RenderScript rs) {
        return new Element(4);
    }

    public static Element U8_4(RenderScript rs) {
        return new Element(4);
    }

    public int getVectorSize() {
        return vectorSize;
    }
}
