/*
 * Shows one gem product in the shop. The layout is inflated into the view itself at construction,
 * and bindData then fills the gem count, an optional bonus badge and an optional price label from
 * an ItemInfo2. The gem text's vertical position is reset through a ConstraintSet on every bind,
 * so the same view can be rebound with different data.
 */
package com.dramelor.ziktalk2.ui.shop

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.ItemInfo2
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.global.GlobalShop
import kotlinx.android.synthetic.main.view_shop_product_gem_item.view.*

class ShopProductGemItemView(context: Context) : ConstraintLayout(context) {

    // Set only by bindData, so reading it before the first bind throws
    // UninitializedPropertyAccessException.
    lateinit var mData: ItemInfo2

    init {
        inflateLayout()
    }

    private fun inflateLayout() {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.view_shop_product_gem_item, this)
    }

    @SuppressLint("SetTextI18n")
    fun bindData(data: ItemInfo2) {
        mData = data

        uiGemText.text = GlobalHelper.ratioToPercentInt(data.amount).toString()
        val bonus = mData.bonus
        // A bonus of zero or less hides the whole bonus group, so a rebound view does not keep an
        // earlier bonus visible.
        if (bonus > 0) {
            uiBonusGemText.text = "+" + GlobalHelper.ratioToPercentInt(bonus)
            aidGroupBonusGem.visibility = View.VISIBLE
        } else {
            aidGroupBonusGem.visibility = View.GONE
        }


        // Cloning uiRoot and changing only the gem text's vertical bias keeps every other
        // constraint from the layout; 0.7 moves it below centre to leave room for the price, while
        // 0.5 centres it.
        val cs = ConstraintSet()
        cs.clone(uiRoot)
        val shopIABInfo = GlobalShop.shopInfoMap[data.androidId]
        // A missing map entry for androidId and a null purchaseToken both take the gems-only
        // branch.
        if (shopIABInfo?.purchaseToken != null) {
            // 가격표지
            cs.setVerticalBias(uiGemText.id, 0.7f)
            cs.applyTo(uiRoot)
            uiPrice.text = shopIABInfo.purchaseToken
            uiPrice.visibility = View.VISIBLE
        } else {
            // 보석만
            cs.setVerticalBias(uiGemText.id, 0.5f)
            cs.applyTo(uiRoot)
            uiPrice.visibility = View.GONE
        }
    }

}
