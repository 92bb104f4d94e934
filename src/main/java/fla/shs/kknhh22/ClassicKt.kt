/*
 * Holds the product identifier that the billing screen queries and matches.
 */
package fla.shs.kknhh22

const val SKU = "big_progress"
