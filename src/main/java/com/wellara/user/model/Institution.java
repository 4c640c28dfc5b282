package com.wellara.user.model;

/**
 * An institution the counsellors belong to.
 */
public class Institution {
}
