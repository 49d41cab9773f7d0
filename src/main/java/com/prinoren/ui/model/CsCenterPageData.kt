package com.prinoren.ui.model

/** The customer service page keeps nothing between visits. */
class CsCenterPageData
