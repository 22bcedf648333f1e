/*
 * Nests its parts as MobileAppUI, then Colors (holding Header and Common), then Images. Each
 * nested object starts already created, so a chain such as getColors().getHeader().getBg() meets
 * no null link while the initial parts are kept. The final string at the end of a chain may still
 * be null.
 */
package com.cyrobex.track.response;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's look from the config: colours are "#RRGGBB" strings fed to Color.parseColor.
 */
public class MobileAppUI {
    /**
     * Reads false when not set.
     */
    private boolean bg;
    private Colors colors = new Colors();
    private Images images = new Images();

    public boolean isBg() {
        return bg;
    }

    public Colors getColors() {
        return colors;
    }

    public Images getImages() {
        return images;
    }

    public static class Colors {
        private Header header = new Header();
        private Common common = new Common();

        public Header getHeader() {
            return header;
        }

        public Common getCommon() {
            return common;
        }
    }

    public static class Header {
        /**
         * Each colour string, such as "#FF0000", goes to Color.parseColor, which returns
         * 0xFFFF0000, opaque red. A null or badly formed value makes it throw, so callers need a
         * fallback colour.
         */
        private String bg;
        private String slider;
        private String title;

        public String getBg() {
            return bg;
        }

        public String getSlider() {
            return slider;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class Common {
        private String primary;
        private String secondary;
        private String buttonbck;
        private String buttonText;
        private String background;
        private String statusBar;

        public String getPrimary() {
            return primary;
        }

        public String getSecondary() {
            return secondary;
        }

        public String getButtonbck() {
            return buttonbck;
        }

        public String getButtonText() {
            return buttonText;
        }

        public String getBackground() {
            return background;
        }

        public String getStatusBar() {
            return statusBar;
        }
    }

    public static class Images {
        private String logo;
        /**
         * Starts empty, so a get with a missing key returns null instead of failing on a null map.
         */
        private Map<String, String> global = new HashMap<>();

        public String getLogo() {
            return logo;
        }

        public Map<String, String> getGlobal() {
            return global;
        }
    }
}
