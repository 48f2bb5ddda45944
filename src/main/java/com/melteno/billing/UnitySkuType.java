package com.melteno.billing;

/**
 * Kind of a product: used up on consume, owned for good, or renewed by subscription.
 */
public enum UnitySkuType {
    CONSUMABLE,
    ENTITLED,
    SUBSCRIPTION
}
