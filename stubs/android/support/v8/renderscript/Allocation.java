// Stand-in for the support RenderScript library (a compute runtime shipped only with the SDK tools): memory that holds a bitmap or an int array.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    final Bitmap bitmap;
    final int[] values;
    private final Element element;

    private Allocation(Element element, Bitmap bitmap, int[] values) {
        this.element = element;
        this.bitmap = bitmap;
        this.values = values;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        rs.validate();
        return new Allocation(Element.U8_4(rs), bitmap, null);
    }

    public static Allocation createSized(RenderScript rs, Element element, int count) {
        return new Allocation(element, null, new int[count * element.getVectorSize()]);
    }

    public Element getElement() {
        return element;
    }

    public void copyTo(int[] destination) {
        System.arraycopy(values, 0, destination, 0, values.length);
    }

    public void destroy() {
    }
}
