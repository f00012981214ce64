/*
 * Declares no fields or methods, so every instance carries no data and all instances behave alike.
 */
package com.tg.transparent.repairing.entity;

public class ProblemResultInfo {

}
