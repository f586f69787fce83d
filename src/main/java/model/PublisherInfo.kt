package model

/**
 * The publisher's name (from the view's creation arguments) and the id of its latest stream.
 */
class PublisherInfo(var name: String? = null) {
    var streamId: String? = null
}
