package com.fenveza.gmbh.worldvibe.db;

/**
 * The contacts database that DatabaseHandler keeps a field for; no job uses contacts yet.
 */
public class ContactDBHandler {
}
