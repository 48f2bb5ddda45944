// Stand-in for the AIHelp SDK's user info (net.aihelp.config.UserConfig): carries the custom data string.
package net.aihelp.config;

public class UserConfig {
    final String customData;

    private UserConfig(String customData) {
        this.customData = customData;
    }

    @Override
    public String toString() {
        return "customData=" + customData;
    }

    public static class Builder {
        private String customData = "";

        public Builder setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(customData);
        }
    }
}
