/*
 * Holds settings for a customer-feedback channel. These cover an email route (recipient, subject,
 * body, user info) and a set of help-desk fields: domain, app and entrance ids, language, user
 * identity and country, and the ratio, country list and level, active-day and cohort-day ranges.
 * Values live in plain mutable fields that are read and written through getters and setters. A
 * nested Builder fills one shared instance by chaining calls and hands that same instance back, so
 * a config can start from the Builder and then be finished with the instance setters.
 */
package com.melteno.techhub.customerservice;

import java.util.List;

public class CustomerServiceConfig {
    /**
     * Enabled by default, so a config built without calling setGlobalEnabled reports true.
     */
    private boolean globalEnabled = true;
    private String emailRecipient = "feedback@studio.example";
    /**
     * The subject is kept as an unformatted template with one %s placeholder; nothing in this
     * class fills it.
     */
    private String emailSubject = "[%s] 用户反馈";
    /**
     * This and the other empty-string defaults below mean unset text fields read as "" rather than
     * null, unless null is stored through a setter or Builder call.
     */
    private String emailBody = "";
    private String userInfo = "";


    private String aiHelpDomain = "helpdesk.example";
    private String aiHelpAppId = "";
    private String language = "";
    private String aiHelpEntranceId = "";
    private String userId = "";
    private String userCountry = "";
    private String controllerCdnUrl = "";
    /**
     * Unlike the strings, the country list and the three range arrays start as null, so readers
     * must check for null before iterating or indexing them.
     */
    private List<String> aiHelpCountries;
    /**
     * The int fields default to 0 when left unset, and nothing here checks their sign or range.
     */
    private int aiHelpRatio = 0;
    private int userLevel = 0;
    private int userActiveDay = 0;
    private int userCohortDay = 0;
    /**
     * No length is enforced on these arrays; the setters accept any size, including empty.
     */
    private int aiHelpLevelRange[];
    private int aiHelpActiveDayRange[];
    private int aiHelpCohortDayRange[];


    public boolean isGlobalEnabled() {
        return globalEnabled;
    }

    public void setGlobalEnabled(boolean globalEnabled) {
        this.globalEnabled = globalEnabled;
    }

    public String getEmailRecipient() {
        return emailRecipient;
    }

    public void setEmailRecipient(String emailRecipient) {
        this.emailRecipient = emailRecipient;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public String getEmailBody() {
        return emailBody;
    }

    public void setEmailBody(String emailBody) {
        this.emailBody = emailBody;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public String getAiHelpDomain() {
        return aiHelpDomain;
    }

    public void setAiHelpDomain(String aiHelpDomain) {
        this.aiHelpDomain = aiHelpDomain;
    }

    public String getAiHelpAppId() {
        return aiHelpAppId;
    }

    public void setAiHelpAppId(String aiHelpAppId) {
        this.aiHelpAppId = aiHelpAppId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getAiHelpEntranceId() {
        return aiHelpEntranceId;
    }

    public void setAiHelpEntranceId(String aiHelpEntranceId) {
        this.aiHelpEntranceId = aiHelpEntranceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserCountry() {
        return userCountry;
    }

    public void setUserCountry(String userCountry) {
        this.userCountry = userCountry;
    }

    public String getControllerCdnUrl() {
        return controllerCdnUrl;
    }

    public void setControllerCdnUrl(String controllerCdnUrl) {
        this.controllerCdnUrl = controllerCdnUrl;
    }

    /**
     * Returns the stored list reference itself, so changes a caller makes to it are seen by this
     * config; the array getters below behave the same way.
     */
    public List<String> getAiHelpCountries() {
        return aiHelpCountries;
    }

    public void setAiHelpCountries(List<String> aiHelpCountries) {
        this.aiHelpCountries = aiHelpCountries;
    }

    public int getAiHelpRatio() {
        return aiHelpRatio;
    }

    public void setAiHelpRatio(int aiHelpRatio) {
        this.aiHelpRatio = aiHelpRatio;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public int getUserActiveDay() {
        return userActiveDay;
    }

    public void setUserActiveDay(int userActiveDay) {
        this.userActiveDay = userActiveDay;
    }

    public int getUserCohortDay() {
        return userCohortDay;
    }

    public void setUserCohortDay(int userCohortDay) {
        this.userCohortDay = userCohortDay;
    }

    public int[] getAiHelpLevelRange() {
        return aiHelpLevelRange;
    }

    public void setAiHelpLevelRange(int[] aiHelpLevelRange) {
        this.aiHelpLevelRange = aiHelpLevelRange;
    }

    public int[] getAiHelpActiveDayRange() {
        return aiHelpActiveDayRange;
    }

    public void setAiHelpActiveDayRange(int[] aiHelpActiveDayRange) {
        this.aiHelpActiveDayRange = aiHelpActiveDayRange;
    }

    public int[] getAiHelpCohortDayRange() {
        return aiHelpCohortDayRange;
    }

    public void setAiHelpCohortDayRange(int[] aiHelpCohortDayRange) {
        this.aiHelpCohortDayRange = aiHelpCohortDayRange;
    }

    /**
     * Covers 14 of the 20 fields. userLevel, userActiveDay, userCohortDay and the three range
     * arrays have no Builder method and must be set on the built object.
     */
    public static class Builder {
        /**
         * The single instance every chained call writes into; because Builder is nested, its
         * methods assign the private fields directly instead of going through the public setters.
         */
        private final CustomerServiceConfig config = new CustomerServiceConfig();

        public Builder setGlobalEnabled(boolean enabled) {
            config.globalEnabled = enabled;
            return this;
        }

        public Builder setEmailRecipient(String recipient) {
            config.emailRecipient = recipient;
            return this;
        }

        public Builder setEmailSubject(String subject) {
            config.emailSubject = subject;
            return this;
        }

        public Builder setEmailBody(String body) {
            config.emailBody = body;
            return this;
        }

        public Builder setUserInfo(String info) {
            config.userInfo = info;
            return this;
        }

        public Builder setAiHelpDomain(String aiHelpDomain) {
            config.aiHelpDomain = aiHelpDomain;
            return this;
        }

        public Builder setAiHelpAppId(String aiHelpAppId) {
            config.aiHelpAppId = aiHelpAppId;
            return this;
        }

        public Builder setLanguage(String language) {
            config.language = language;
            return this;
        }

        public Builder setAiHelpEntranceId(String aiHelpEntranceId) {
            config.aiHelpEntranceId = aiHelpEntranceId;
            return this;
        }

        public Builder setUserId(String userId) {
            config.userId = userId;
            return this;
        }

        public Builder setUserCountry(String userCountry) {
            config.userCountry = userCountry;
            return this;
        }

        public Builder setControllerCdnUrl(String controllerCdnUrl) {
            config.controllerCdnUrl = controllerCdnUrl;
            return this;
        }

        public Builder setAiHelpCountries(List<String> aiHelpCountries) {
            config.aiHelpCountries = aiHelpCountries;
            return this;
        }

        public Builder setAiHelpRatio(int aiHelpRatio) {
            config.aiHelpRatio = aiHelpRatio;
            return this;
        }

        /**
         * Returns that same instance on every call, with no copy or validation. Calling build
         * twice therefore yields one object, and any Builder call made after build changes the
         * config already handed out.
         */
        public CustomerServiceConfig build() {
            return config;
        }
    }
}
