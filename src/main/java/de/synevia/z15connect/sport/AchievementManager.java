/*
 * Declares a class in the sport package that has no fields or methods.
 */
package de.synevia.z15connect.sport;

public class AchievementManager {
}
