// Stand-in for the AIHelp SDK's extra publishing regions (net.aihelp.config.enums.PublishCountryOrRegion).
package net.aihelp.config.enums;

public enum PublishCountryOrRegion {
    CN, IN
}
