package com.lordavia.jamendoapi.bean;

/**
 * Base of RadioStream; nothing reads a radio's own fields.
 */
public class Radio {
}
