package com.wellara.user.model;

/**
 * The counsellor filter of ActivityLayoutScreening.
 */
public class Search {
}
