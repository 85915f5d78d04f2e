/*
 * Declares an abstract AbstractLogProvider subtype that adds no members.
 */
package com.sec.android.diagmonagent.log.provider;

public abstract class AbstractSlaveLogProvider extends AbstractLogProvider {
}
