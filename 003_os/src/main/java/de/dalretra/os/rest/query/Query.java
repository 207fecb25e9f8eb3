/*
 * Builds a query_string search request. Gson turns every non-null instance field into a member of
 * the same snake_case name, and getJsonQuery wraps that object under the name of the static
 * queryType, for example {"query_string":{"query":"foo","default_field":"title"}}. Enum-valued
 * options are stored as strings so the JSON carries plain values, and their getters map the
 * strings back through each type's lookup. Most setters return this for chaining; the ones with
 * underscore names return void.
 */
package de.dalretra.os.rest.query;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.dalretra.os.OsError;
import de.dalretra.os.OsHelpers;
import de.dalretra.os.fields.OsField;
import de.dalretra.os.rest.query.types.FuzzinessType;
import de.dalretra.os.rest.query.types.OperatorType;
import de.dalretra.os.rest.query.types.QueryStringType;
import de.dalretra.os.rest.query.types.QueryType;
import de.dalretra.os.rest.query.types.RewriteType;

import java.io.Serializable;

/**
 * Query String Query
 */
public class Query implements Serializable, IQuery
{

    private static final long serialVersionUID = 1L;

    /**
     * Excluded from the Gson body, but its name() supplies the outer "query_string" key. It is
     * shared by all instances and keeps its value after Java deserialization.
     */
    private static final QueryType queryType  = QueryType.query_string;

    /**
     * Field names double as JSON keys, so renaming one changes the request. Options left null are
     * omitted because Gson skips nulls by default.
     */
    private String                    default_field;

    private String                    query;
    /**
     * Holds the enum constant's name() rather than a getType() value, unlike the other enum-backed
     * options here.
     */
    private String                    type;

    /**
     * Fields marked optional and unmarked ones are handled the same way: each is sent only when
     * non-null.
     */
    private Boolean                   allow_leading_wildcard;              // optional

    private Boolean                   analyze_wildcard;                    // optional

    private String                    analyzer;                            // optional

    private Boolean                   auto_generate_synonyms_phrase_query;

    private Float                     boost;                               // optional

    private String                    default_operator;                    // optional

    private Boolean                   enable_position_increments;          // optional

    /**
     * Declared as Object, so the stored value is serialized by its runtime type. The setter stores
     * FuzzinessType.getType() rather than the enum itself.
     */
    private Object                    fuzziness;                           // FuzzinessType
                                                                            // -
                                                                            // optional

    private Integer                   fuzzy_max_expansions;                // optional

    private Integer                   fuzzy_prefix_length;                 // optional

    private Boolean                   fuzzy_transpositions;

    private String                    fuzzy_rewrite;

    private Boolean                   lenient;                             // optional

    private Integer                   max_determinized_states;             // optional

    /**
     * Object, so it can hold either a number or a string: Gson writes Integer 3 as 3, and "75%" or
     * "3<90%" as JSON strings.
     */
    private Object                    minimum_should_match;                // optional

    private String                    quote_analyzer;                      // optional

    private Integer                   phrase_slop;                         // optional

    private String                    quote_field_suffix;

    private String                    rewrite;

    public QueryStringType getType()
    {
        // Maps the stored name back to the enum through QueryStringType's lookup.
        return QueryStringType.getQueryStringType(type);
    }

    public Query setType(QueryStringType type)
    {
        // A null argument clears the option, removing type from the JSON.
        if (type == null)
        {
            this.type = null;
        }
        else
        {
            this.type = type.name();
        }
        return this;
    }

    public String getQuery()
    {
        return this.query;
    }

    /**
     * Der String, nach dem gesucht wird. Er wird nach UTF-8 konvertiert.
     * 
     * @param query String
     * @return Query selbst.
     */
    public Query setQuery(String query)
    {
        // Stores whatever OsHelpers.convertToUtf8 returns, so getQuery yields the converted text
        // rather than the argument as passed.
        this.query = OsHelpers.convertToUtf8(query);
        return this;
    }

    public String getAnalyzer()
    {
        return this.analyzer;
    }

    /**
     * Analyzer wie der Query String analysiert wird.
     * 
     * @param analyzer String
     * @return Query selbst
     */
    public Query setAnalyzer(String analyzer)
    {
        this.analyzer = analyzer;
        return this;
    }

    public Boolean getAutoGenerateSynonymsPhraseQuery()
    {
        return auto_generate_synonyms_phrase_query;
    }

    /**
     * Generiert für Synonyme automatisch eine Phrase Query.
     * 
     * @param auto_generate_synonyms_phrase_query true, um zu aktivieren
     * @return Query selbst
     */
    public Query setAutoGenerateSynonymsPhraseQuery(Boolean auto_generate_synonyms_phrase_query)
    {
        this.auto_generate_synonyms_phrase_query = auto_generate_synonyms_phrase_query;
        return this;
    }

    public Object getFuzziness()
    {
        // Only a stored FuzzinessType instance is passed through the lookup; any other value is
        // returned as stored.
        if (this.fuzziness instanceof FuzzinessType)
        {
            return FuzzinessType.getFuzzinessType(((FuzzinessType) this.fuzziness).getType());
        }
        return this.fuzziness;
    }

    public Query setFuzzinessType(FuzzinessType fuzziness)
    {
        if (fuzziness == null)
        {
            this.fuzziness = null;
        }
        else
        {
            // The value from getType() is what Gson writes under fuzziness.
            this.fuzziness = fuzziness.getType();
        }
        return this;
    }

    public Integer getFuzzyMaxExpansions()
    {
        return fuzzy_max_expansions;
    }

    public Query setFuzzyMaxExpansions(Integer fuzzy_max_expansions)
    {
        this.fuzzy_max_expansions = fuzzy_max_expansions;
        return this;
    }

    public Integer getFuzzyPrefixLength()
    {
        return fuzzy_prefix_length;
    }

    public Query setFuzzyPrefixLength(Integer fuzzy_prefix_length)
    {
        this.fuzzy_prefix_length = fuzzy_prefix_length;
        return this;
    }

    public Boolean getFuzzyTranspositions()
    {
        return fuzzy_transpositions;
    }

    public Query setFuzzyTranspositions(Boolean fuzzy_transpositions)
    {
        this.fuzzy_transpositions = fuzzy_transpositions;
        return this;
    }

    public RewriteType getFuzzyRewrite()
    {
        return RewriteType.getRewriteType(fuzzy_rewrite);
    }

    public Query setFuzzyRewrite(RewriteType fuzzy_rewrite)
    {
        if (fuzzy_rewrite == null)
        {
            this.fuzzy_rewrite = null;
        }
        else
        {
            // Stored as the getType() string, and getFuzzyRewrite maps it back.
            this.fuzzy_rewrite = fuzzy_rewrite.getType();
        }
        return this;
    }

    public Boolean getLenient()
    {
        return lenient;
    }

    public Query setLenient(Boolean lenient)
    {
        this.lenient = lenient;
        return this;
    }

    public OperatorType getDefaultOperator()
    {
        return OperatorType.getOperatorType(default_operator);
    }

    public Query setDefaultOperator(OperatorType operator)
    {
        if (operator == null)
        {
            default_operator = null;
        }
        else
        {
            // Stored as the getType() string; getDefaultOperator maps it back through
            // OperatorType's lookup.
            default_operator = operator.getType();
        }
        return this;
    }

    public Object getMinimumShouldMatch()
    {
        return minimum_should_match;
    }

    /**
     * Wie viele Klauseln übereinstimmen müssen.
     * 
     * @param minimum_should_match mögliche Werte, z. B.:
     *        Integer: 3
     *        Negative integer: -3
     *        Percentage: 75%
     *        Negative percentage: -25%
     *        Combination: 3<90%
     *        Multiple combinations: 2<-25% 9<-3
     * @return Query selbst
     */
    public Query setMinimumShouldMatch(Object minimum_should_match)
    {
        // Any object is accepted without checks and is serialized by its runtime type.
        this.minimum_should_match = minimum_should_match;
        return this;
    }

    @Override
    public JsonElement getJsonQuery() throws OsError
    {
        try
        {
            // Serializes all non-null instance fields; Gson excludes the static queryType.
            JsonElement jsonQueryElement = new Gson().toJsonTree(this);

            JsonObject jsonQuery = new JsonObject();
            // The body goes under queryType.name(), the enum constant's name.
            jsonQuery.add(this.queryType.name(), jsonQueryElement);

            return jsonQuery;
        }
        catch (Exception e)
        {
            // Any failure becomes an OsError that carries only the original message, not the
            // exception as its cause.
            throw new OsError("Query Generation error.\n" + e.getMessage());
        }
    }

    @Override
    public QueryType getQueryType()
    {
        return queryType;
    }

    public String getDefaultField()
    {
        return default_field;
    }

    /**
     * Das Wortfeld, das durchsucht wird.
     * 
     * @param default_field der Feldname
     * @return Query selbst
     */
    public Query setDefaultField(String default_field)
    {
        this.default_field = default_field;
        return this;
    }

    public Query setDefaultField(OsField field)
    {
        // Only the field's name is kept, so field must be non-null or getName throws.
        this.default_field = field.getName();
        return this;
    }

    public Boolean getAllow_leading_wildcard()
    {
        return allow_leading_wildcard;
    }

    /**
     * This setter and every setter below it return void, so they cannot be chained like the ones
     * above.
     */
    public void setAllow_leading_wildcard(Boolean allow_leading_wildcard)
    {
        this.allow_leading_wildcard = allow_leading_wildcard;
    }

    public Boolean getAnalyze_wildcard()
    {
        return analyze_wildcard;
    }

    public void setAnalyze_wildcard(Boolean analyze_wildcard)
    {
        this.analyze_wildcard = analyze_wildcard;
    }

    public Float getBoost()
    {
        return boost;
    }

    public void setBoost(Float boost)
    {
        // Written as a JSON number; null leaves it out.
        this.boost = boost;
    }

    public Boolean getEnable_position_increments()
    {
        return enable_position_increments;
    }

    public void setEnable_position_increments(Boolean enable_position_increments)
    {
        this.enable_position_increments = enable_position_increments;
    }

    public Integer getMax_determinized_states()
    {
        return max_determinized_states;
    }

    public void setMax_determinized_states(Integer max_determinized_states)
    {
        this.max_determinized_states = max_determinized_states;
    }

    public String getQuote_analyzer()
    {
        return quote_analyzer;
    }

    public void setQuote_analyzer(String quote_analyzer)
    {
        this.quote_analyzer = quote_analyzer;
    }

    public Integer getPhrase_slop()
    {
        return phrase_slop;
    }

    public void setPhrase_slop(Integer phrase_slop)
    {
        this.phrase_slop = phrase_slop;
    }

    public String getQuote_field_suffix()
    {
        return quote_field_suffix;
    }

    public void setQuote_field_suffix(String quote_field_suffix)
    {
        this.quote_field_suffix = quote_field_suffix;
    }

    public String getRewrite()
    {
        return rewrite;
    }

    public void setRewrite(String rewrite)
    {
        // rewrite is a raw string, whereas fuzzy_rewrite goes through RewriteType.
        this.rewrite = rewrite;
    }

}
