// Stand-in for NiftyNotification's Configuration: the builder CustomShareDialog calls.
package com.gitonway.lee.niftynotification.lib;

public class Configuration {

    /**
     * Each setter here drops its value; NiftyNotification's builder keeps it for build().
     */
    public static class Builder {

        public Builder setAnimDuration(long animDuration) {
            return this;
        }

        public Builder setDispalyDuration(long displayDuration) {
            return this;
        }

        public Builder setBackgroundColor(String backgroundColor) {
            return this;
        }

        public Builder setTextPadding(int textPadding) {
            return this;
        }

        public Builder setViewHeight(int viewHeight) {
            return this;
        }

        public Builder setTextLines(int textLines) {
            return this;
        }

        public Builder setTextGravity(int textGravity) {
            return this;
        }

        public Configuration build() {
            return new Configuration();
        }
    }
}
