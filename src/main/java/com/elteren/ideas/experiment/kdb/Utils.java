/*
 * Declares an empty class with no members or behavior.
 */
package com.elteren.ideas.experiment.kdb;

public class Utils {

}
