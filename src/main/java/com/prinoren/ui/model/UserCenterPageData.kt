package com.prinoren.ui.model

/** The user center page keeps nothing between visits; it reads CommonDataDepot each time. */
class UserCenterPageData
