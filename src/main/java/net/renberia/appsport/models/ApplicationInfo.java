package net.renberia.appsport.models;

/**
 * Answer type given to MyAPI for calls whose answer the app does not read.
 */
public class ApplicationInfo {
}
