package com.samsung.android.mobileservice.policy.domain.entity

class Error : Exception {
    enum class State {
        PARAMETER, // Invalid parameter or etc..
        NETWORK, // Network error. Server error, internal error
        INTERNAL, // Error from caller.
        FORBIDDEN, // Not allowed - Configuration is invalid
        IO // File Read/Write
    }

    private var state: State = State.PARAMETER
    private var errorCode: Long = 0L
    private var errorMessage = ""

    constructor(state: State, throwable: Throwable) : super(throwable) {
        this.state = state
    }

    constructor(
        httpCode: Int?,
        errorCode: Long,
        serverErrorMessage: String,
        message: String,
        throwable: Throwable
    ) : super(message, throwable) {
        this.errorCode = errorCode
        this.errorMessage = serverErrorMessage
        state = if (httpCode in 400..499) State.FORBIDDEN else State.INTERNAL
    }
}
