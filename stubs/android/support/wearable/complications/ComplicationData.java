// Stand-in for the wearable support library (not served): ComplicationData, the data a complication
// provider sends to a watch face; here its type and short text.
package android.support.wearable.complications;

public class ComplicationData {
    public static final int TYPE_SHORT_TEXT = 3;

    private final int type;
    private final ComplicationText shortText;

    ComplicationData(int type, ComplicationText shortText) {
        this.type = type;
        this.shortText = shortText;
    }

    public int getType() {
        return type;
    }

    public ComplicationText getShortText() {
        return shortText;
    }

    public static class Builder {
        private final int type;
        private ComplicationText shortText;

        public Builder(int type) {
            this.type = type;
        }

        public Builder setShortText(ComplicationText shortText) {
            this.shortText = shortText;
            return this;
        }

        public ComplicationData build() {
            return new ComplicationData(type, shortText);
        }
    }
}
