/*
 * Only Success gets a default icon in SmartAlertDialog; CustomImage shows only an icon set
 * explicitly.
 */
package com.panaustikx.smartalert

enum class AlertType {
    Success,
    CustomImage
}
