/*
 * Pairs a class pattern string with a method pattern string.
 */
package com.jetbrains.dap.jvm

/**
 * As a data class, equality and hashing compare both patterns.
 */
data class ParsedFunctionName(val classPattern: String, val methodPattern: String)
