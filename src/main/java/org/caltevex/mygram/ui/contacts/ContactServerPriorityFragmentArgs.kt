package org.caltevex.mygram.ui.contacts

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

public data class ContactServerPriorityFragmentArgs(

  public val contactPublicKey: String,

  public val contactName: String = ""
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("contactPublicKey", this.contactPublicKey)
    result.putString("contactName", this.contactName)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result["contactPublicKey"] = contactPublicKey
    result["contactName"] = contactName
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): ContactServerPriorityFragmentArgs {
      bundle.classLoader = ContactServerPriorityFragmentArgs::class.java.classLoader
      val __contactPublicKey : String?
      if (bundle.containsKey("contactPublicKey")) {
        __contactPublicKey = bundle.getString("contactPublicKey")
        if (__contactPublicKey == null) {
          throw IllegalArgumentException("Argument \"contactPublicKey\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"contactPublicKey\" is missing and does not have an android:defaultValue")
      }
      val __contactName : String?
      if (bundle.containsKey("contactName")) {
        __contactName = bundle.getString("contactName")
        if (__contactName == null) {
          throw IllegalArgumentException("Argument \"contactName\" is marked as non-null but was passed a null value.")
        }
      } else {
        __contactName = ""
      }
      return ContactServerPriorityFragmentArgs(__contactPublicKey, __contactName)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        ContactServerPriorityFragmentArgs {
      val __contactPublicKey : String?
      if (savedStateHandle.contains("contactPublicKey")) {
        __contactPublicKey = savedStateHandle["contactPublicKey"]
        if (__contactPublicKey == null) {
          throw IllegalArgumentException("Argument \"contactPublicKey\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"contactPublicKey\" is missing and does not have an android:defaultValue")
      }
      val __contactName : String?
      if (savedStateHandle.contains("contactName")) {
        __contactName = savedStateHandle["contactName"]
        if (__contactName == null) {
          throw IllegalArgumentException("Argument \"contactName\" is marked as non-null but was passed a null value")
        }
      } else {
        __contactName = ""
      }
      return ContactServerPriorityFragmentArgs(__contactPublicKey, __contactName)
    }
  }
}
