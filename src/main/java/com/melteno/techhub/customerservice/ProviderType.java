/*
 * Enumerates the two kinds of support provider that can be selected.
 */
package com.melteno.techhub.customerservice;

public enum ProviderType {
    AIHelp,
    Email
}
