package com.prinoren.ui.model

/** The VIP center page keeps nothing between visits; it reads CommonDataDepot each time. */
class VipCenterPageData
