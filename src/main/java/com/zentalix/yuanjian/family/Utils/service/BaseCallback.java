package com.zentalix.yuanjian.family.Utils.service;

/**
 * Marker type for the callbacks that PersonManager.setCallback takes.
 */
public interface BaseCallback {
}
