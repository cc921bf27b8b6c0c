// Stand-in for the wearable support library (not served): WatchFaceStyle, how the system draws its
// cards over a watch face; here it only carries the peek modes a face asks for.
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {
    public static final int PEEK_MODE_NONE = 0;
    public static final int PEEK_MODE_VARIABLE = 1;
    public static final int PEEK_MODE_SHORT = 2;
    public static final int AMBIENT_PEEK_MODE_VISIBLE = 0;
    public static final int AMBIENT_PEEK_MODE_HIDDEN = 1;

    private final int cardPeekMode;
    private final int ambientPeekMode;

    WatchFaceStyle(int cardPeekMode, int ambientPeekMode) {
        this.cardPeekMode = cardPeekMode;
        this.ambientPeekMode = ambientPeekMode;
    }

    public int getCardPeekMode() {
        return cardPeekMode;
    }

    public int getAmbientPeekMode() {
        return ambientPeekMode;
    }

    public static class Builder {
        private int cardPeekMode = PEEK_MODE_VARIABLE;
        private int ambientPeekMode = AMBIENT_PEEK_MODE_VISIBLE;

        public Builder(Service service) {
        }

        public Builder setCardPeekMode(int peekMode) {
            cardPeekMode = peekMode;
            return this;
        }

        public Builder setAmbientPeekMode(int ambientPeekMode) {
            this.ambientPeekMode = ambientPeekMode;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(cardPeekMode, ambientPeekMode);
        }
    }
}
