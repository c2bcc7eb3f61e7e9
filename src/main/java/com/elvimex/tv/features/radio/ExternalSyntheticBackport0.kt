/*
 * Declares an empty internal class with no members or behaviour.
 */
package com.elvimex.tv.features.radio

internal class ExternalSyntheticBackport0
