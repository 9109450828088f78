// Stand-in for the support RenderScript library (a compute runtime shipped only with the SDK tools): the histogram computed in Java from the
// bitmap's pixels, one count per channel (R, G, B, A, as many as the output's vector size) per bin.
package android.support.v8.renderscript;

public class ScriptIntrinsicHistogram {

    private Allocation output;

    public static ScriptIntrinsicHistogram create(RenderScript rs, Element element) {
        return new ScriptIntrinsicHistogram();
    }

    public void setOutput(Allocation output) {
        this.output = output;
    }

    public void forEach(Allocation input) {
        int channels = output.getElement().getVectorSize();
        int width = input.bitmap.getWidth();
        int height = input.bitmap.getHeight();
        int[] pixels = new int[width * height];
        input.bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        java.util.Arrays.fill(output.values, 0);
        for (int pixel : pixels) {
            int[] rgba = {(pixel >> 16) & 0xFF, (pixel >> 8) & 0xFF, pixel & 0xFF, pixel >>> 24};
            for (int channel = 0; channel < channels; channel++) {
                output.values[rgba[channel] * channels + channel]++;
            }
        }
    }

    public void destroy() {
    }
}
