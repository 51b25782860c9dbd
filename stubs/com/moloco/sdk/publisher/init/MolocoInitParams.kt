// Stand-in for the Moloco SDK (com.moloco.sdk.publisher.init): only the members the adapters call. Not the real SDK.
package com.moloco.sdk.publisher.init

import android.content.Context
import com.moloco.sdk.publisher.MediationInfo

class MolocoInitParams(val appContext: Context, val appKey: String, val mediationInfo: MediationInfo)
