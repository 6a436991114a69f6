/*
 * Empty abstract base class that ConfigManager extends.
 */
package com.lordavia.musictracker.config;

public abstract class ConfigBase {
}
