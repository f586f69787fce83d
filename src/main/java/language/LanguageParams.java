package language;

/** setLanguage's params: {"language": "zh-CN"} and the like. */
public final class LanguageParams {

    public String language;
}
