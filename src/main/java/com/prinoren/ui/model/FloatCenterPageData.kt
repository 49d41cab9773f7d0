package com.prinoren.ui.model

/** The float center page keeps nothing between visits; it reads CommonDataDepot each time. */
class FloatCenterPageData
