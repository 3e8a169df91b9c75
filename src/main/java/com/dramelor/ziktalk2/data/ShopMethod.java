/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.dramelor.ziktalk2.data;

public final class ShopMethod {
}
