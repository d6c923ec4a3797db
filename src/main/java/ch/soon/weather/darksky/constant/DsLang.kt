package ch.soon.weather.darksky.constant

/**
 * Languages.
 *
 */
object DsLang {
    /**
     * These are plain String properties rather than an enum or const values, so nothing limits
     * callers to the codes listed here. Upper-case and title-case names mean the same kind of
     * value.
     */
    val ENGLISH = "en"/*English*/
    val ARABIC = "ar"/*Arabic*/
    val Azerbaijani = "az"/*Azerbaijani*/
    val Belarusian = "be"/*Belarusian*/
    val BULGARIAN = "bg"/*Bulgarian*/
    val Bengali = "bn"/*Bengali*/
    val Bosnian = "bs"/*Bosnian*/
    val CATALAN = "ca"/*Catalan*/
    val CZECH = "cs"/*Czech*/
    val Danish = "da"/*Danish*/
    val GERMAN = "de"/*German*/
    val GREEK = "el"/*Greek*/
    val Esperanto = "eo"/*Esperanto*/
    val SPANISH = "es"/*Spanish*/
    val Estonian = "et"/*Estonian*/
    val Finnish = "fi"/*Finnish*/
    val French = "fr"/*French*/
    val Hebrew = "he"/*Hebrew*/
    val Hindi = "hi"/*Hindi*/
    val Croatian = "hr"/*Croatian*/
    val HUNGARIAN = "hu"/*Hungarian*/
    val Indonesian = "id"/*Indonesian*/
    val Icelandic = "is"/*Icelandic*/
    val ITALIAN = "it"/*Italian*/
    val JAPANESE = "ja"/*Japanese*/
    val Georgian = "ka"/*Georgian*/
    val Kannada = "kn"/*Kannada*/
    val KOREAN = "ko"/*Korean*/
    val Cornish = "kw"/*Cornish*/
    val Latvian = "lv"/*Latvian*/
    val Malayam = "ml"/*Malayam*/
    val Marathi = "mr"/*Marathi*/
    val DUTCH = "nl"/*Dutch*/
    val Punjabi = "pa"/*Punjabi*/
    val Polish = "pl"/*Polish*/
    val PORTUGUESE = "pt"/*Portuguese*/
    val ROMANIAN = "ro"/*Romanian*/
    val RUSSIAN = "ru"/*Russian*/
    val SWEDISH = "sv"/*Swedish*/
    val SLOVAK = "sk"/*Slovak*/
    val SLOVENIAN = "sl"/*Slovenian*/
    val Serbian = "sr"/*Serbian*/
    val Tamil = "ta"/*Tamil*/
    val Telugu = "te"/*Telugu*/
    val Urdu = "ur"/*Urdu*/
    val PERSIAN = "fa"/*Persian*/
    val GALICIAN = "gl"/*Galician*/
    val LATVIAN = "lv"/*Latvian*/
    val LITHUANIAN = "lt"/*Lithuanian*/
    val MACEDONIAN = "mk"/*Macedonian*/
    val TURKISH = "tr"/*Turkish*/
    val UKRAINIAN = "uk"/*Ukrainian*/
    val VIETNAMESE = "vi"/*Vietnamese*/
    /**
     * Unlike the two-letter codes above, both Chinese variants add a region after an underscore,
     * so code that trims or checks the length of these values must keep the whole string.
     */
    val CHINESE_SIMPLIFIED = "zh_cn"/*Chinese Simplified*/
    val CHINESE_TRADITIONAL = "zh_tw"/*Chinese Traditional*/
}
